// Stand-in for Minecraft's F3 debug overlay: only whether it is shown.
package net.minecraft.client.gui.components;

public final class DebugScreenOverlay {
	private boolean shown;

	public boolean showDebugScreen() {
		return shown;
	}

	public void toggleOverlay() {
		shown = !shown;
	}
}
