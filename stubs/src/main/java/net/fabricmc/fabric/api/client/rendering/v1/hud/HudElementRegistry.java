// Stand-in for Fabric API's HUD element registry: keeps the attached elements in order for the host
// to draw. The game's own layers draw nothing here, so they are not listed.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
	public record Entry(Identifier id, HudElement element) {
	}

	private static final List<Entry> ELEMENTS = new ArrayList<>();

	private HudElementRegistry() {
	}

	/** Puts the element right after the one named, or last when that one is not listed. */
	public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
		int index = ELEMENTS.size();
		for (int i = 0; i < ELEMENTS.size(); i++) {
			if (ELEMENTS.get(i).id().equals(after)) index = i + 1;
		}
		ELEMENTS.add(index, new Entry(id, element));
	}

	public static List<Entry> elements() {
		return ELEMENTS;
	}
}
