// Stand-in for Minecraft's InputConstants (host code, not served by any registry): the key type and the key codes the mod names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
	public static final int KEY_F6 = 295;
	public static final int KEY_F7 = 296;
	public static final int KEY_F8 = 297;

	public enum Type { KEYSYM }

	private InputConstants() {
	}
}
