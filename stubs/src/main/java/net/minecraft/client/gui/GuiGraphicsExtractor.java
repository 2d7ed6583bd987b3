// Stand-in for Minecraft's GUI renderer: paints fills and text onto an image of the GUI-scaled size
// and keeps each text with its position, so a caller can list what was written.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public final class GuiGraphicsExtractor {
	public record Text(String text, int x, int y) {
	}

	private final BufferedImage image;
	private final Graphics2D graphics;
	private final List<Text> texts = new ArrayList<>();

	public GuiGraphicsExtractor(int width, int height) {
		this.image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		this.graphics = image.createGraphics();
	}

	/** Fills the rectangle between the two corners, blending the ARGB colour over what is there. */
	public void fill(int x1, int y1, int x2, int y2, int argb) {
		graphics.setColor(new Color(argb, true));
		graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public void text(Font font, String text, int x, int y, int color, boolean shadow) {
		texts.add(new Text(text, x, y));
		graphics.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, font.lineHeight));
		int baseline = y + graphics.getFontMetrics().getAscent();
		if (shadow) {
			graphics.setColor(new Color(0xFF3F3F3F, true));
			graphics.drawString(text, x + 1, baseline + 1);
		}
		graphics.setColor(new Color(color, true));
		graphics.drawString(text, x, baseline);
	}

	public List<Text> texts() {
		return texts;
	}

	public BufferedImage image() {
		return image;
	}
}
