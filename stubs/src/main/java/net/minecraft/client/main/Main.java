// Stand-in launcher: plays the host's part, Fabric Loader's and the Minecraft client's, for the mod.
// It loads the mods named in fabric.mod.json as the loader does, then drives the stand-in game
// from commands read one a line (see the README).
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Main {
	private static final int ESCAPE = 256;
	private static final int F1 = 290;
	private static final int F3 = 292;

	private final Minecraft mc = new Minecraft();
	private double mouseX;
	private double mouseY;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		// Only an argument list of exactly --gameDir and a path is read, and anything else falls
		// back to run, whereas Minecraft's launcher parses many options and defaults the game
		// directory to the working directory.
		Path gameDir = Path.of(args.length == 2 && args[0].equals("--gameDir") ? args[1] : "run");
		Main game = new Main(gameDir);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
			if (!line.isBlank()) System.out.println(game.execute(line));
		}
	}

	/** Loads the mods as Fabric Loader does: language file, then each client entrypoint. */
	public Main(Path gameDir) throws ReflectiveOperationException, IOException {
		FabricLoader.getInstance().setGameDir(gameDir);
		JsonObject mod = readJson("fabric.mod.json").getAsJsonObject();
		Map<String, String> language = new HashMap<>();
		// Only this mod's own en_us file is loaded, while Minecraft merges the language files of
		// every namespace in the loaded resource packs.
		JsonElement lang = readJson("assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
		lang.getAsJsonObject().entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
		Component.loadLanguage(language);
		for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
			// Each client entrypoint must be a plain class-name string here; Fabric Loader also
			// accepts objects naming an adapter and a value, which this getAsString call rejects
			// with an exception.
			Class<?> type = Class.forName(entrypoint.getAsString());
			((ClientModInitializer) type.getConstructor().newInstance()).onInitializeClient();
		}
	}

	private static JsonElement readJson(String resource) throws IOException {
		try (InputStream in = Main.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null) throw new IOException("missing " + resource);
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	/** Runs one command and gives its answer. */
	public String execute(String line) {
		String[] args = line.trim().split("\\s+");
		try {
			switch (args[0]) {
				case "join":
					mc.level = new ClientLevel(new ResourceKey(Identifier.parse(args[1])));
					return "in " + args[1];
				case "leave":
					mc.level = null;
					return "left the world";
				case "blockentity":
				case "entity":
					return place(args[0].equals("entity"), Identifier.parse(args[1]), Long.parseLong(args[2]));
				case "tick":
					int ticks = Integer.parseInt(args[1]);
					for (int i = 0; i < ticks; i++) {
						mc.runTick();
						Thread.sleep(50);
					}
					return ticks + " ticks";
				case "key":
					return key(args[1]);
				case "click":
				case "drag":
				case "release":
					return mouse(args[0], Double.parseDouble(args[1]), Double.parseDouble(args[2]));
				case "frame":
					return frame(args[1]);
				case "size":
					int width = Integer.parseInt(args[1]);
					int height = Integer.parseInt(args[2]);
					mc.getWindow().setGuiScaledSize(width, height);
					if (mc.screen != null) mc.screen.init(width, height);
					return "size " + args[1] + " x " + args[2];
				default:
					return "unknown command: " + args[0];
			}
		} catch (NumberFormatException e) {
			return "bad number in: " + line.trim();
		} catch (ArrayIndexOutOfBoundsException e) {
			return "missing argument in: " + line.trim();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return "interrupted";
		}
	}

	private String place(boolean entity, Identifier type, long cost) {
		if (mc.level == null) return "not in a world";
		if (entity) {
			mc.level.entities().add(new ClientLevel.Ticked(type, cost));
			return "entity " + type + " placed";
		}
		if (!BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(type)) return "no block entity type " + type;
		mc.level.blockEntities().add(new ClientLevel.Ticked(type, cost));
		return "block entity " + type + " placed";
	}

	private String key(String name) {
		int code = name.equals("ESCAPE") ? ESCAPE
				: name.matches("F([1-9]|1[0-2])") ? F1 - 1 + Integer.parseInt(name.substring(1)) : -1;
		if (code < 0) return "unknown key: " + name;
		Screen screen = mc.screen;
		if (screen != null) {
			if (code != ESCAPE) return name + " went to the screen";
			screen.onClose();
			return "screen closed";
		}
		if (code == F1) mc.options.hideGui = !mc.options.hideGui;
		if (code == F3) mc.getDebugOverlay().toggleOverlay();
		if (code == ESCAPE) mc.setScreen(new Screen(Component.literal("Game Menu")));
		KeyMapping.click(code);
		return "pressed " + name;
	}

	private String mouse(String action, double x, double y) {
		Screen screen = mc.screen;
		if (screen == null) return "no screen open";
		// Every event is sent as the left button, where the game passes the button actually used.
		MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
		boolean taken = switch (action) {
			case "click" -> screen.mouseClicked(event, false);
			case "drag" -> screen.mouseDragged(event, x - mouseX, y - mouseY);
			default -> screen.mouseReleased(event);
		};
		mouseX = x;
		mouseY = y;
		return action + (taken ? " taken" : " not taken");
	}

	/** Draws the HUD elements in order, then the open screen; writes a PNG and lists the texts. */
	private String frame(String file) {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(
				mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
		for (HudElementRegistry.Entry entry : HudElementRegistry.elements()) {
			entry.element().render(graphics, DeltaTracker.ZERO);
		}
		if (mc.screen != null) mc.screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0f);
		StringBuilder out = new StringBuilder("frame " + file);
		try {
			ImageIO.write(graphics.image(), "png", new File(file));
		} catch (IOException e) {
			out.append(" not written: ").append(e.getMessage());
		}
		for (GuiGraphicsExtractor.Text text : graphics.texts()) {
			out.append("\n  ").append(text.x()).append(',').append(text.y()).append(' ').append(text.text());
		}
		return out.toString();
	}
}
