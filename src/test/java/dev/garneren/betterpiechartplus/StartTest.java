/*
 * Checks start-up through a Game, ModConfig's load and save on files written straight into the
 * temp directory, and the profiler mixin's handler called by reflection. Loading is tried on
 * missing, empty and broken files, an older single-view layout and out-of-range values, and
 * upgrades and clamped values are written back.
 */
package dev.garneren.betterpiechartplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.garneren.betterpiechartplus.config.ModConfig;
import dev.garneren.betterpiechartplus.config.ViewConfig;
import dev.garneren.betterpiechartplus.core.ChartLayout;
import dev.garneren.betterpiechartplus.core.ProfilerGate;
import dev.garneren.betterpiechartplus.mixin.MinecraftProfilerMixin;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client entrypoint, the config file and the profiler gate mixin. */
class StartTest {
   @TempDir
   Path dir;

   @Test
   void startCreatesTheConfigAndRegistersKeysTickListenerAndHudElement() throws Exception {
      final Game game = new Game(this.dir, null);
      assertEquals(3, game.config().get("configVersion").getAsInt());
      // There are three key mappings, one tick listener and one HUD element. These counts are
      // exact because Game clears the host's static lists first.
      assertEquals(3, KeyMapping.ALL.size());
      assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners().size());
      assertEquals("betterpiechartplus:pie_chart", HudElementRegistry.elements().get(0).id().toString());
   }

   /**
    * Writes the JSON straight into dir, which load treats as the config directory.
    */
   private ModConfig loadFrom(final String json) throws Exception {
      Files.createDirectories(this.dir);
      Files.writeString(this.dir.resolve("betterpiechartplus.json"), json);
      return ModConfig.load(this.dir);
   }

   @Test
   void missingEmptyOrBrokenFilesGiveDefaults() throws Exception {
      for (final String content : new String[] {null, "", "{\"visible\": false,"}) {
         // Null stands for no file at all: load reads from a directory that does not exist.
         final ModConfig config = content == null ? ModConfig.load(this.dir.resolve("none")) : loadFrom(content);
         assertTrue(config.visible);
         assertEquals(5, config.refreshesPerSecond);
         assertEquals(ViewConfig.DEFAULT_SECTION, config.view1().section);
      }
   }

   @Test
   void anOldSingleViewFileBecomesView1AndIsWrittenBackAtVersion3() throws Exception {
      // A version-2 file keeps one view's fields at the top level. They become view 1, with
      // section root replaced by the block entity section and any unset positions, such as boxY
      // and legendX, left at their defaults.
      final ModConfig config = loadFrom("{\"configVersion\":2,\"section\":\"root\",\"showPie\":true,"
            + "\"hiddenSections\":[\"a\"],\"boxX\":0.5,\"legendY\":0.4}");
      final ViewConfig view = config.view1();
      assertEquals("root.tick.blockEntities", view.section);
      assertTrue(view.showPie);
      assertEquals("[a]", view.hidden().toString());
      assertEquals(0.5, view.boxX);
      assertEquals(0.30, view.boxY);
      assertEquals(0.02, view.legendX);

      final JsonObject written = JsonParser.parseString(
            Files.readString(this.dir.resolve("betterpiechartplus.json"))).getAsJsonObject();
      // The upgrade is written back at version 3, with the fields moved into views.
      assertEquals(3, written.get("configVersion").getAsInt());
      assertNull(written.get("section"));
      assertEquals(1, written.getAsJsonArray("views").size());
   }

   @Test
   void outOfRangeValuesAreClampedAndChangesSaved() throws Exception {
      // Rate 50 clamps to 20 and alpha -4 to 0. The blank section falls back to the default, width
      // 3 clamps to MAX_W, and the string NaN for legendX becomes the lower bound, 0.
      ModConfig config = loadFrom("{\"configVersion\":3,\"refreshesPerSecond\":50,\"backgroundAlpha\":-4,"
            + "\"views\":[{\"section\":\" \",\"boxW\":3,\"legendX\":\"NaN\"}]}");
      assertEquals(20, config.refreshesPerSecond);
      assertEquals(0, config.backgroundAlpha);
      assertEquals(ViewConfig.DEFAULT_SECTION, config.view1().section);
      assertEquals(ChartLayout.MAX_W, config.view1().boxW);
      assertEquals(0, config.view1().legendX);

      config.visible = false;
      config.view2().showPie = true;
      config.save();
      config = ModConfig.load(this.dir);
      assertFalse(config.visible);
      assertTrue(config.view2().showPie);
      // View 2, which the file never named, keeps showPie and its own default section across save
      // and reload.
      assertEquals("root.tick.entities", config.view2().section);
   }

   @Test
   void mixinKeepsDataCollectedWhileTheGateWantsIt() throws Exception {
      final Method handler = MinecraftProfilerMixin.class
            .getDeclaredMethod("betterpiechartplus$collectWithoutDrawing", boolean.class);
      handler.setAccessible(true);
      final MinecraftProfilerMixin mixin = new MinecraftProfilerMixin();
      ProfilerGate.setWanted(false);
      // The handler returns the incoming flag, or true while the gate wants data: false stays
      // false, true passes through, and a wanting gate turns false into true.
      assertEquals(false, handler.invoke(mixin, false));
      assertEquals(true, handler.invoke(mixin, true));
      ProfilerGate.setWanted(true);
      assertEquals(true, handler.invoke(mixin, false));
      // Resets the static gate so that it does not carry into later tests.
      ProfilerGate.setWanted(false);
   }
}
