package dev.garneren.betterpiechartplus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.garneren.betterpiechartplus.core.ProfilerGate;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/** Starts the mod with the stand-in launcher, as a user would, in a fresh game directory. */
final class Game {
   private final Path dir;
   private final Main main;

   Game(final Path dir, final String configJson) throws Exception {
      // The host's registries are static: a new game starts without the last test's mod.
      if (Minecraft.getInstance() != null) {
         Minecraft.getInstance().setScreen(null);
      }
      ClientTickEvents.END_CLIENT_TICK.listeners().clear();
      KeyMapping.ALL.clear();
      HudElementRegistry.elements().clear();
      ProfilerGate.setWanted(false);
      this.dir = dir;
      if (configJson != null) {
         Files.createDirectories(dir.resolve("config"));
         Files.writeString(configFile(), configJson);
      }
      this.main = new Main(dir);
   }

   /** A world holding a chest (cost 3), a furnace (cost 1) and a zombie (cost 2), sampled once. */
   static Game inWorld(final Path dir, final String configJson) throws Exception {
      final Game game = new Game(dir, configJson);
      game.run("join minecraft:overworld", "blockentity minecraft:chest 3",
            "blockentity minecraft:furnace 1", "entity minecraft:zombie 2", "tick 12");
      return game;
   }

   String run(final String... commands) {
      final StringBuilder out = new StringBuilder();
      for (final String command : commands) {
         out.append(main.execute(command)).append('\n');
      }
      return out.toString();
   }

   /** Each text of one frame as {position, text}, in the order they were drawn. */
   private List<String[]> drawn() {
      final List<String[]> texts = new ArrayList<>();
      final String[] lines = run("frame " + dir.resolve("frame.png")).split("\n");
      for (int i = 1; i < lines.length; i++) {
         texts.add(lines[i].trim().split(" ", 2));
      }
      return texts;
   }

   /** The texts of one frame, in the order they were drawn. */
   List<String> frame() {
      return drawn().stream().map(text -> text[1]).toList();
   }

   /** Clicks the first text drawn that equals the label: a button's message. */
   void click(final String label) {
      for (final String[] text : drawn()) {
         if (text[1].equals(label)) {
            final String[] xy = text[0].split(",");
            final String answer = run("click " + (Integer.parseInt(xy[0]) + 1) + " " + (Integer.parseInt(xy[1]) + 1));
            assertTrue(answer.contains("taken") && !answer.contains("not taken"), label + ": " + answer);
            return;
         }
      }
      throw new AssertionError("no " + label + " in " + frame());
   }

   Path configFile() {
      return dir.resolve("config/betterpiechartplus.json");
   }

   JsonObject config() throws IOException {
      return JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
   }

   JsonObject view(final int index) throws IOException {
      return config().getAsJsonArray("views").get(index).getAsJsonObject();
   }
}
