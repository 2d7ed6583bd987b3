// Stand-in for the client's GUI holder: keeps the open screen and swaps it like the game does.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
	private Screen screen;

	public Screen screen() {
		return screen;
	}

	/** The old screen is removed; the new one gets the window's size and is initialised. Null closes. */
	public void setScreen(Screen next) {
		Screen old = screen;
		screen = next;
		if (old != null) old.removed();
		if (next != null) {
			Window window = Minecraft.getInstance().getWindow();
			next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
		}
	}
}
