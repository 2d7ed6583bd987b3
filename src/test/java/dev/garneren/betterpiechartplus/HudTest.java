/*
 * Runs the mod through Game, which feeds launcher commands into a temporary game directory. Each
 * test builds a world with join, blockentity and entity commands, advances ticks, and then reads
 * the texts of one drawn frame or the saved config. Frames are compared as list strings, so the
 * drawing order of titles and rows matters. Game's constructor clears the host's static listeners,
 * keys and HUD elements, so a test can start a second Game in the same directory; the second Game
 * overwrites the config only when it is given JSON.
 */
package dev.garneren.betterpiechartplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sampling, the HUD, the hotkeys and world changes, through the launcher. */
class HudTest {
   @TempDir
   Path dir;

   /**
    * Costs from Game.inWorld: chest 3 and furnace 1 sum to 4, which gives 3/4 = 75.00% and 1/4 =
    * 25.00%. The zombie is under entities, which this view's section does not cover.
    */
   private static final String CHEST_FURNACE = "[chest 75.00%, furnace 25.00%]";

   @Test
   void ticksInAWorldFillTheLegendFromTheSection() throws Exception {
      final Game game = Game.inWorld(this.dir, null);
      assertEquals(CHEST_FURNACE, game.frame().toString());
   }

   @Test
   void samplingWaitsForTheConfiguredRateAndStopsWhileThePauseScreenIsOpen() throws Exception {
      final Game game = new Game(this.dir, "{\"configVersion\":3,\"refreshesPerSecond\":1}");
      // A world change reads the section at once; the next read waits a whole second.
      game.run("join minecraft:overworld", "blockentity minecraft:chest 1", "tick 2",
            "blockentity minecraft:furnace 1", "tick 10");
      // At one refresh a second, the read made on joining sees only the chest. The furnace, added
      // after that read, is still missing 12 ticks later and appears as a second row 15 ticks
      // after that.
      assertEquals("[chest 100.00%]", game.frame().toString());
      game.run("tick 15");
      assertEquals(2, game.frame().size());

      // Escape opens the pause screen. While it is open, 26 ticks leave the hopper out; after a
      // second Escape closes it, 26 more ticks bring the hopper in as a third row.
      game.run("key ESCAPE", "blockentity minecraft:hopper 1", "tick 26");
      assertEquals(2, game.frame().size());
      game.run("key ESCAPE", "tick 26");
      assertEquals(3, game.frame().size());
   }

   @Test
   void seenNamesAreRememberedInTheConfig() throws Exception {
      final Game game = Game.inWorld(this.dir, null);
      // Names are taken from the section's children and saved under its path; the zombie, which is
      // under entities, is not recorded.
      assertEquals("[\"minecraft:chest\",\"minecraft:furnace\"]",
            game.view(0).getAsJsonObject("seenSections").get("root.tick.blockEntities").toString());
   }

   @Test
   void legendSortsByNameOrSizeAndLeavesHiddenEntriesOut() throws Exception {
      final String view = "{\"configVersion\":3,\"views\":[{\"sortByName\":%s,\"hiddenSections\":[%s]}]}";
      Game game = new Game(this.dir, String.format(view, "false", ""));
      game.run("join minecraft:overworld", "blockentity minecraft:chest 1",
            "blockentity minecraft:furnace 3", "blockentity minecraft:hopper 2", "tick 12");
      // Sorted by size: 3, 2 and 1 out of 6 give 50.00%, 33.33% and 16.67%.
      assertEquals("[furnace 50.00%, hopper 33.33%, chest 16.67%]", game.frame().toString());

      game = new Game(this.dir, String.format(view, "true", "\"minecraft:hopper\""));
      game.run("join minecraft:overworld", "blockentity minecraft:chest 1",
            "blockentity minecraft:furnace 3", "blockentity minecraft:hopper 2", "tick 12");
      // Hiding the hopper drops its row, but chest and furnace keep 1/6 and 3/6, so each share is
      // still of the whole section.
      assertEquals("[chest 16.67%, furnace 50.00%]", game.frame().toString());
   }

   @Test
   void legendGrowsToItsEntriesOrShowsHowManyMoreThereAre() throws Exception {
      final String[] world = {"join minecraft:overworld", "blockentity minecraft:chest 1",
            "blockentity minecraft:furnace 1", "blockentity minecraft:hopper 1", "blockentity minecraft:barrel 1",
            "blockentity minecraft:beacon 1", "blockentity minecraft:bell 1", "blockentity minecraft:bed 1",
            "blockentity minecraft:sign 1", "tick 12"};
      Game game = new Game(this.dir, null);
      game.run(world);
      assertEquals(8, game.frame().size());

      game = new Game(this.dir, "{\"configVersion\":3,\"views\":[{\"legendAutoGrow\":false,\"showPercentages\":false}]}");
      game.run(world);
      // With auto-grow off, five names fit in name order, and the last row counts the other three.
      assertEquals("[barrel, beacon, bed, bell, chest, +3 more]", game.frame().toString());
   }

   @Test
   void hotkeysShowHideTheChartTogglePieAndOpenTheScreen() throws Exception {
      final Game game = Game.inWorld(this.dir, null);
      // The tick lets the mod consume the key press; F6 hides the chart and saves visible as
      // false.
      game.run("key F6", "tick 1");
      assertEquals(List.of(), game.frame());
      assertFalse(game.config().get("visible").getAsBoolean());
      game.run("key F6", "key F8", "tick 1");
      assertTrue(game.config().get("visible").getAsBoolean());
      assertTrue(game.view(0).get("showPie").getAsBoolean());
      // With the chart shown again and the pie on, the frame starts with the section path, cut
      // with an ellipsis to fit.
      assertEquals("[root > tick > bloc…, chest 75.00%, furnace 25.00%]", game.frame().toString());

      game.run("key F7", "tick 1");
      assertTrue(game.frame().contains("Done"));
   }

   @Test
   void nothingIsDrawnUnderF1WithTheScreenOpenOrOutsideAWorld() throws Exception {
      final Game game = Game.inWorld(this.dir, null);
      // F1 takes effect without a tick and leaves the frame empty.
      game.run("key F1");
      assertEquals(List.of(), game.frame());
      game.run("key F1", "key F7", "tick 1");
      // The screen draws the chart itself; the HUD adds no second one.
      assertEquals(1, Collections.frequency(game.frame(), "chest 75.00%"));
      // Escape closes the screen and leave exits the world; with no world, nothing is drawn.
      game.run("key ESCAPE", "leave", "tick 1");
      assertEquals(List.of(), game.frame());
   }

   @Test
   void aDimensionChangeSetsEveryViewBackToItsSection() throws Exception {
      final Game game = Game.inWorld(this.dir, null);
      game.run("key F7", "tick 1");
      // Back moves view 1 up from the block entities to tick. Six ticks after closing, its rows
      // are blockEntities 4 and entities 2 out of 6, with names cut to fit.
      game.click("Back");
      game.run("key ESCAPE", "tick 6");
      assertEquals("[blockEntiti… 66.67%, entities 33.33%]", game.frame().toString());

      // Joining another dimension returns the view to its configured section, where the nether's
      // single chest has 100.00%.
      game.run("join minecraft:the_nether", "blockentity minecraft:chest 1", "tick 12");
      assertEquals("[chest 100.00%]", game.frame().toString());
   }

   @Test
   void profilerReadingSkipsTheSectionItselfDropsUnspecifiedAndRedactsCoordinates() throws Exception {
      final Game game = new Game(this.dir, "{\"configVersion\":3,\"views\":[{\"section\":\"root.tick.entities\"}]}");
      // The entity type x=12 reads as a coordinate and is shown as [hidden]; each entity costs 1
      // out of 2.
      game.run("join minecraft:overworld", "entity minecraft:x=12 1", "entity minecraft:zombie 1", "tick 12");
      assertEquals("[[hidden] 50.00%, zombie 50.00%]", game.frame().toString());

      // A leaf's only child is "unspecified": the leaf shows empty.
      game.run("key F7", "tick 1");
      game.click("zombie");
      game.run("key ESCAPE", "tick 6");
      assertEquals("[]", game.frame().toString());

      // A section that the profiler never reaches shows its path over a waiting text instead of
      // rows.
      final Game unknown = new Game(this.dir, "{\"configVersion\":3,\"views\":[{\"section\":\"root.nothing\",\"showPie\":true}]}");
      unknown.run("join minecraft:overworld", "entity minecraft:zombie 1", "tick 12");
      assertEquals("[root > nothing, Sampling...]", unknown.frame().toString());
   }
}
