// Stand-in for the Minecraft client: what the mod reads from it, and one client tick in which the
// world's work is profiled on the game's clock before the END_CLIENT_TICK listeners run.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.profiling.ContinuousProfiler;

public class Minecraft {
	private static Minecraft instance;

	public ClientLevel level;
	public final Gui gui = new Gui();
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

	/** True while the open screen pauses the game. */
	public boolean isPaused() {
		Screen screen = gui.screen();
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
