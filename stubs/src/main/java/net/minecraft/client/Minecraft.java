// Stand-in for the Minecraft client: what the mod reads from it, and one client tick in which the
// world's work is profiled on the game's clock before the END_CLIENT_TICK listeners run.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.profiling.ContinuousProfiler;

public class Minecraft {
	private static Minecraft instance;

	public ClientLevel level;
	/** The open screen; null when none is. */
	public Screen screen;
	public final Options options = new Options();
	public final Font font = new Font();

	/** The game's clock, in the units that the things in the world cost. */
	private long clock;
	private final ContinuousProfiler fpsPieProfiler = new ContinuousProfiler(() -> clock);
	private final Window window = new Window(480, 270);
	private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();

	public Minecraft() {
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public Window getWindow() {
		return window;
	}

	public DebugScreenOverlay getDebugOverlay() {
		return debugOverlay;
	}

	/** The old screen is removed; the new one gets the window's size and is initialised. Null closes. */
	public void setScreen(Screen next) {
		Screen old = screen;
		screen = next;
		if (old != null) old.removed();
		if (next != null) next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
	}

	/** True while the open screen pauses the game. */
	public boolean isPaused() {
		return screen != null && screen.isPauseScreen();
	}

	/** One client tick: root, then tick, then the world's block entities and entities by type. */
	public void runTick() {
		fpsPieProfiler.push("root");
		fpsPieProfiler.push("tick");
		if (level != null) {
			tickAll("blockEntities", level.blockEntities());
			tickAll("entities", level.entities());
		}
		fpsPieProfiler.pop();
		fpsPieProfiler.pop();
		for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
			listener.onEndTick(this);
		}
	}

	private void tickAll(String section, List<ClientLevel.Ticked> things) {
		fpsPieProfiler.push(section);
		for (ClientLevel.Ticked thing : things) {
			fpsPieProfiler.push(thing.type().toString());
			clock += thing.cost();
			fpsPieProfiler.pop();
		}
		fpsPieProfiler.pop();
	}
}
