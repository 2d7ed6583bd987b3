// Stand-in for Fabric API's ids of the game's own HUD layers: only the one the mod attaches after.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
	public static final Identifier MISC_OVERLAYS = Identifier.fromNamespaceAndPath("minecraft", "misc_overlays");

	private VanillaHudElements() {
	}
}
