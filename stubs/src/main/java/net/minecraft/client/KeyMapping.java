// Stand-in for Minecraft's KeyMapping: a named binding to a key code that counts presses until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {
	/** Every mapping created, in order; the host delivers key presses to them. */
	public static final List<KeyMapping> ALL = new ArrayList<>();

	private final int keyCode;
	private int clickCount;

	public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
		this.keyCode = keyCode;
		ALL.add(this);
	}

	/** Delivers one press of a key code to every mapping bound to it. */
	public static void click(int keyCode) {
		for (KeyMapping mapping : ALL) {
			if (mapping.keyCode == keyCode) mapping.clickCount++;
		}
	}

	/** True once for each press that has not been consumed yet. */
	public boolean consumeClick() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	public record Category(Identifier id) {
		public static Category register(Identifier id) {
			return new Category(id);
		}
	}
}
