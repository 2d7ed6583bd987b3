// Stand-in for Minecraft's GUI font: only its line height in GUI pixels.
package net.minecraft.client.gui;

public final class Font {
	public final int lineHeight = 9;
}
