// Stand-in for Minecraft's game options: only the F1 flag that hides the HUD.
package net.minecraft.client;

public final class Options {
	public boolean hideGui;
}
