/*
 * Calls the core classes directly, without the launcher, on small hand-built inputs. It covers
 * layouts in screen fractions, whose hit tests take sizes in pixels, along with label cleaning,
 * the pie's rectangles, snapshots, and a view's hidden and seen lists.
 */
package dev.garneren.betterpiechartplus.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garneren.betterpiechartplus.config.ViewConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules the chart rests on: layout, labels, rasterizing, snapshots and per-view lists. */
class CoreRulesTest {

   @Test
   void layoutClampsSizeThenOriginAndMapsNaNToTheLowerBound() {
      // The arguments are x, y, w, h. Size is clamped first, so x 0.95 is pulled back to 1 - MAX_W
      // to keep the wider box on screen, and y -1 becomes 0.
      final ChartLayout layout = new ChartLayout(0.95, -1, 5, 0.01);
      assertEquals(ChartLayout.MAX_W, layout.w());
      assertEquals(ChartLayout.MIN_H, layout.h());
      assertEquals(1 - ChartLayout.MAX_W, layout.x(), 1e-12);
      assertEquals(0, layout.y());

      final ChartLayout nan = new ChartLayout(Double.NaN, 0.5, Double.NaN, 0.2);
      assertEquals(0, nan.x());
      assertEquals(ChartLayout.MIN_W, nan.w());
      // With y at 0.5, a height of 0.9 is cut to 0.5 so that the box ends at the bottom edge.
      nan.setSize(0.95, 0.9);
      assertEquals(ChartLayout.MAX_W, nan.w());
      assertEquals(0.5, nan.h(), 1e-12);
   }

   @Test
   void layoutHitTestsIncludeEdgesAndTheGripIsTheBottomRightCorner() {
      final ChartLayout layout = new ChartLayout(0.1, 0.1, 0.5, 0.5);
      // On a 100 by 100 screen, the box spans pixels 10 to 60 with both edges included; the grip
      // takes in x 53 but not x 51.
      assertTrue(layout.contains(10, 10, 100, 100));
      assertTrue(layout.contains(60, 60, 100, 100));
      assertFalse(layout.contains(61, 30, 100, 100));
      assertTrue(layout.onGrip(53, 55, 100, 100));
      assertFalse(layout.onGrip(51, 55, 100, 100));
   }

   @Test
   void coordinateGuardRedactsPositionsAndCutsLabels() {
      // Coordinate triples, x= pairs and chunkPos words become [hidden], and null gives an empty
      // string.
      assertEquals("at [hidden]", CoordinateGuard.sanitize("at 12, 64, -30"));
      assertEquals("mob [hidden]", CoordinateGuard.sanitize("mob x=120"));
      assertEquals("[hidden] cache", CoordinateGuard.sanitize("chunkPos cache"));
      assertEquals("", CoordinateGuard.sanitize(null));
      assertTrue(CoordinateGuard.isSafe(" hopper "));
      assertFalse(CoordinateGuard.isSafe("y:64"));

      // Label keeps max - 1 characters and adds an ellipsis, so a max of 5 gives abcd…. A max of 1
      // leaves the text whole, and blank text becomes ?.
      assertEquals("abcd\u2026", CoordinateGuard.label("abcdefgh", 5));
      assertEquals("abcdefgh", CoordinateGuard.label("abcdefgh", 1));
      assertEquals("?", CoordinateGuard.label("  ", 5));
   }

   @Test
   void labelsStripOnlyANamespaceThatLeavesText() {
      // Only the first namespace is stripped, and only when some text remains after it.
      assertEquals("chest", Labels.pretty("minecraft:chest"));
      assertEquals("b:c", Labels.pretty("a:b:c"));
      assertEquals("game:", Labels.pretty("game:"));
      assertEquals("?", Labels.pretty(""));
   }

   @Test
   void rasterizerGivesSlicesTheirShareFadesTheRimAndMergesRuns() {
      final int d = 40;
      final List<PieRasterizer.Rect> rects = PieRasterizer.rasterize(
            new double[] {3, -2, 1}, new int[] {0xFF0000, 0x00FF00, 0x0000FF}, d);
      final Map<Integer, Integer> area = new HashMap<>();
      boolean faded = false;
      boolean merged = false;
      for (final PieRasterizer.Rect r : rects) {
         assertTrue(r.x() >= 0 && r.y() >= 0 && r.x() + r.w() <= d && r.y() + r.h() <= d);
         area.merge(r.argb(), r.w() * r.h(), Integer::sum);
         faded |= (r.argb() >>> 24) < 255;
         merged |= r.h() > 1;
      }
      final int red = area.getOrDefault(0xFFFF0000, 0);
      final int blue = area.getOrDefault(0xFF0000FF, 0);
      assertEquals(3.0, (double) red / blue, 0.15);
      assertFalse(area.containsKey(0xFF00FF00));
      assertTrue(faded);
      assertTrue(merged);
      // A 3-pixel pie, or a set of weights with none positive, yields no rectangles.
      assertTrue(PieRasterizer.rasterize(new double[] {1}, new int[] {1}, 3).isEmpty());
      assertTrue(PieRasterizer.rasterize(new double[] {0, -1}, new int[] {1}, 10).isEmpty());
   }

   @Test
   void snapshotFiltersSortsAndKnowsItsDepthAndParent() {
      final PieSnapshot snap = new PieSnapshot("root.tick.entities", List.of(
            new PieNode("b", 20, 1, true), new PieNode("a", 20, 1, true), new PieNode("c", 60, 1, true)), 5);
      // Hiding a name the snapshot does not have returns the same snapshot.
      assertSame(snap, snap.without(List.of("zzz")));
      assertEquals(List.of("b", "c"), names(snap.without(List.of("a"))));
      assertEquals(List.of("a", "b", "c"), names(snap.sorted(true)));
      // Sorted by size, c leads; a and b tie at 20 and fall back to name order.
      assertEquals(List.of("c", "a", "b"), names(snap.sorted(false)));
      assertEquals(2, snap.depth());
      // The path has depth 2 and its parent drops the last segment; the parent of tick alone is
      // root.
      assertEquals("root.tick", snap.parentPath());
      assertEquals(0, PieSnapshot.EMPTY.depth());
      assertEquals("root", new PieSnapshot("tick", List.of(), 0).parentPath());
   }

   private static List<String> names(final PieSnapshot snap) {
      return snap.nodes().stream().map(PieNode::name).toList();
   }

   @Test
   void viewHiddenAndSeenListsToggleAndOnlyGrow() {
      final ViewConfig view = new ViewConfig();
      view.toggleHidden("a");
      assertTrue(view.isHidden("a"));
      view.toggleHidden("a");
      assertFalse(view.isHidden("a"));

      // rememberSeen skips blank names and returns true when it adds a name and false when nothing
      // is new; names keep the order in which they were first seen.
      assertTrue(view.rememberSeen("p", List.of("x", " ", "y")));
      assertFalse(view.rememberSeen("p", List.of("y", "x")));
      assertFalse(view.rememberSeen("q", List.of()));
      assertEquals(List.of("x", "y"), view.seen("p"));
      assertEquals(List.of(), view.seen("q"));
   }
}
