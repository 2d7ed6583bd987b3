// Stand-in for Minecraft's Screen: a titled, sized page of buttons that takes the mouse.
// Not abstract, so the host can open a plain pause screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Screen {
	protected final Component title;
	public int width;
	public int height;
	protected Font font;
	private final List<Button> widgets = new ArrayList<>();

	public Screen(Component title) {
		this.title = title;
	}

	/** Called by the host when the screen is shown or the window is resized. */
	public final void init(int width, int height) {
		this.width = width;
		this.height = height;
		this.font = Minecraft.getInstance().font;
		clearWidgets();
		init();
	}

	protected void init() {
	}

	public void removed() {
	}

	public void onClose() {
		Minecraft.getInstance().setScreen(null);
	}

	public boolean isPauseScreen() {
		return true;
	}

	protected void clearWidgets() {
		widgets.clear();
	}

	protected <T extends Button> T addRenderableWidget(T widget) {
		widgets.add(widget);
		return widget;
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		for (Button widget : widgets) widget.extractRenderState(graphics);
	}

	/** Presses the widget under the pointer; true when one took the click. */
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// A copy, since a press may rebuild the widgets.
		for (Button widget : List.copyOf(widgets)) {
			if (widget.isMouseOver(event.x(), event.y())) {
				widget.onPress();
				return true;
			}
		}
		return false;
	}

	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		return false;
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		return false;
	}
}
