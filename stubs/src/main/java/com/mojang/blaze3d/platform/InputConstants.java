// Stand-in for Minecraft's InputConstants (host code, not served by any registry): only the key type the mod names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
	public enum Type { KEYSYM }

	private InputConstants() {
	}
}
