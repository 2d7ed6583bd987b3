// Stand-in for Minecraft's client world: its dimension and what it ticks, each thing with its cost
// in units of the game's clock.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ClientLevel {
	public record Ticked(Identifier type, long cost) {
	}

	private final ResourceKey dimension;
	private final List<Ticked> blockEntities = new ArrayList<>();
	private final List<Ticked> entities = new ArrayList<>();

	public ClientLevel(ResourceKey dimension) {
		this.dimension = dimension;
	}

	public ResourceKey dimension() {
		return dimension;
	}

	public List<Ticked> blockEntities() {
		return blockEntities;
	}

	public List<Ticked> entities() {
		return entities;
	}
}
