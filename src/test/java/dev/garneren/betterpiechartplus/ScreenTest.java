/*
 * Opens the customise screen with F7 in a Game.inWorld world before each test, then presses
 * buttons by the text they draw, using Game.click, which fails when no text matches or the click
 * is not taken. Each test checks the next frame's texts and the config file. Toggles, filters and
 * tabs are saved as soon as they change, while box moves are saved only on release.
 */
package dev.garneren.betterpiechartplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The customise screen, opened with F7 and used with the mouse through the launcher. */
class ScreenTest {
   @TempDir
   Path dir;

   private Game game;

   @BeforeEach
   void openScreen() throws Exception {
      this.game = Game.inWorld(this.dir, null);
      // The tick lets the mod consume the F7 press and open the screen.
      this.game.run("key F7", "tick 1");
   }

   @Test
   void entriesLookInsideBackGoesUpAndHomeReturnsToTheSection() throws Exception {
      // A chest holds no sections: it shows empty, records nothing, and Back returns one level.
      this.game.click("chest");
      this.game.run("tick 1");
      assertFalse(this.game.frame().contains("furnace"));
      assertFalse(this.game.view(0).getAsJsonObject("seenSections").has("root.tick.blockEntities.minecraft:chest"));
      // Back from the chest lists the block entities again; a second Back lists tick's children.
      this.game.click("Back");
      assertTrue(this.game.frame().containsAll(List.of("chest", "furnace")));
      this.game.click("Back");
      assertTrue(this.game.frame().containsAll(List.of("blockEntities", "entities")));
      this.game.click("entities");
      assertTrue(this.game.frame().contains("zombie 100.00%"));
      this.game.click("Back");
      // Two Backs from entities reach root, which lists tick; Home returns to the configured
      // section.
      this.game.click("Back");
      assertTrue(this.game.frame().contains("tick"));
      this.game.click("Home");
      assertTrue(this.game.frame().containsAll(List.of("chest", "furnace")));
   }

   @Test
   void view2AddsATabAndASecondLegend() throws Exception {
      this.game.click("View 2: Off");
      // Enabling the second view adds a tab, and the current tab is drawn in brackets.
      assertTrue(this.game.frame().containsAll(List.of("[View 1]", "View 2", "View 2: On")));
      assertTrue(this.game.config().get("view2Enabled").getAsBoolean());
      this.game.click("View 2");
      assertTrue(this.game.frame().contains("[View 2]"));

      this.game.run("key ESCAPE", "tick 6");
      // Once the screen is closed, both legends are drawn: view 1's rows, then view 2's entities,
      // where the lone zombie has 100.00%.
      assertEquals("[chest 75.00%, furnace 25.00%, zombie 100.00%]", this.game.frame().toString());
      this.game.run("key F7", "tick 1");
      this.game.click("View 2: On");
      this.game.run("key ESCAPE");
      assertEquals("[chest 75.00%, furnace 25.00%]", this.game.frame().toString());
   }

   @Test
   void filterHidesAndShowsEntriesAmongSeenNamesAndBlockEntityTypes() throws Exception {
      this.game.click("Filter");
      // 45 registered types, five a page at this size.
      assertTrue(this.game.frame().containsAll(List.of("Filtering", "* banner", "* barrel", "1/9 >")));
      // The next-page button shows the page number out of 9.
      this.game.click("1/9 >");
      assertTrue(this.game.frame().containsAll(List.of("* bell", "2/9 >")));
      this.game.click("<");
      this.game.click("<");
      // Two presses of < from page 2 go back past page 1 and wrap to page 9.
      assertTrue(this.game.frame().contains("9/9 >"));

      this.game.run("size 480 1200");
      // A taller screen fits more rows, so the furnace row is drawn. Once it is hidden, its *
      // becomes - and its full id is saved.
      this.game.click("* furnace");
      assertTrue(this.game.frame().contains("- furnace"));
      assertEquals("[\"minecraft:furnace\"]", this.game.view(0).get("hiddenSections").toString());
      this.game.run("key ESCAPE", "size 480 270");
      // Back at the normal size, the furnace row is gone but the chest keeps its 75.00% of the
      // whole section.
      assertEquals("[chest 75.00%]", this.game.frame().toString());

      this.game.run("key F7", "tick 1");
      assertTrue(this.game.frame().contains("Filter (1)"));
      // The Filter label counts the hidden names; clicking the - row unhides the furnace.
      this.game.click("Filter (1)");
      this.game.run("size 480 1200");
      this.game.click("- furnace");
      assertEquals("[]", this.game.view(0).get("hiddenSections").toString());
   }

   @Test
   void settingsCycleTheRateToggleAndDoneClosesAndSaves() throws Exception {
      // Each click moves the rate on from the value its label shows: starting at the default 5, it
      // goes to 10, 20, 1, 2 and back to 5.
      for (final String rate : List.of("5/s", "10/s", "20/s", "1/s", "2/s")) {
         this.game.click(rate);
      }
      assertTrue(this.game.frame().contains("5/s"));
      this.game.click("Sort: name");
      this.game.click("Fit: auto");
      this.game.click("Pie off");
      this.game.click("Legend on");
      this.game.click("Shown");
      // Each toggle's label shows its current state; Shown and Hidden are the chart's visibility,
      // checked as visible after Done.
      assertTrue(this.game.frame().containsAll(List.of("Sort: size", "Fit: manual", "Pie on", "Legend off", "Hidden")));
      assertEquals(5, this.game.config().get("refreshesPerSecond").getAsInt());
      assertFalse(this.game.view(0).get("sortByName").getAsBoolean());
      assertFalse(this.game.view(0).get("legendAutoGrow").getAsBoolean());
      assertTrue(this.game.view(0).get("showPie").getAsBoolean());
      assertFalse(this.game.view(0).get("showLegend").getAsBoolean());

      this.game.click("Hidden");
      this.game.click("Legend off");
      this.game.click("Done");
      assertTrue(this.game.config().get("visible").getAsBoolean());
      // With the pie now on, the HUD draws the pie's title before the legend.
      assertEquals("[root > tick > bloc…, chest 75.00%, furnace 25.00%]", this.game.frame().toString());
   }

   @Test
   void boxesMoveAndResizeAndAreSavedOnRelease() throws Exception {
      // Drawn once, the legend fits its two rows: 10..135 by 5..31 on a 480 by 270 screen.
      this.game.frame();
      // Pressing inside the legend at 30,10 and dragging to 40,200 moves it by 10,190. During the
      // drag, legendX keeps its default of 0.02.
      this.game.run("click 30 10", "drag 40 200");
      assertEquals(0.02, this.game.view(0).get("legendX").getAsDouble());
      this.game.run("release 40 200");
      // On release, the origin 10,5 moved by 10,190 is saved as fractions of the screen: 20/480
      // and 195/270.
      assertEquals(20 / 480.0, this.game.view(0).get("legendX").getAsDouble(), 1e-9);
      assertEquals(195 / 270.0, this.game.view(0).get("legendY").getAsDouble(), 1e-9);

      // Its corner is now at 145, 221.
      this.game.run("click 142 218", "drag 200 218", "release 200 218");
      // The grip sets the width from the pointer: 200 minus the left edge of 20 gives 180, and x
      // does not change.
      assertEquals(180 / 480.0, this.game.view(0).get("legendW").getAsDouble(), 1e-9);
      assertEquals(20 / 480.0, this.game.view(0).get("legendX").getAsDouble(), 1e-9);

      // The pie spans 10..135 by 81..178.
      this.game.click("Pie off");
      this.game.run("click 30 100", "drag 40 110", "release 40 110", "click 142 185", "drag 160 200", "release 160 200");
      // Clicking Pie off turned the pie on. The pie moves by 10,10 to 20,91, which puts its grip
      // near 145,188. Releasing the grip at 160,200 sets width 160 - 20 = 140 and height 200 - 91
      // = 109.
      assertEquals(20 / 480.0, this.game.view(0).get("boxX").getAsDouble(), 1e-9);
      assertEquals(91 / 270.0, this.game.view(0).get("boxY").getAsDouble(), 1e-9);
      assertEquals(140 / 480.0, this.game.view(0).get("boxW").getAsDouble(), 1e-9);
      assertEquals(109 / 270.0, this.game.view(0).get("boxH").getAsDouble(), 1e-9);
   }
}
