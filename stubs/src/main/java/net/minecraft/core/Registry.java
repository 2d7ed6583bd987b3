// Stand-in for one of Minecraft's registries: the ids registered in it.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class Registry {
	private final Set<Identifier> ids = new LinkedHashSet<>();

	public Registry(String... ids) {
		for (String id : ids) this.ids.add(Identifier.parse(id));
	}

	public boolean containsKey(Identifier id) {
		return ids.contains(id);
	}

	public Set<Identifier> keySet() {
		return Collections.unmodifiableSet(ids);
	}
}
