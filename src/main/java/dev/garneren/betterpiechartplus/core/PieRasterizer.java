package dev.garneren.betterpiechartplus.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Rasterizes a proportional pie into antialiased 1-pixel-high horizontal runs.
 *
 * <p>{@code GuiGraphicsExtractor} draws axis-aligned fills only, so the disk is emitted as one
 * rect per row per contiguous color run. Each boundary pixel is antialiased in both axes: alpha is
 * the pixel's coverage by the disk (a 3 x 3 supersample), and color is the average of the covered
 * samples, so the ring edge is smooth and the outer rim fades to transparent. Samples are taken at
 * sub-pixel centers (offset + 0.5).
 */
public final class PieRasterizer {

   /** Supersample grid per axis (x 3 = 9 samples per pixel). */
   private static final int SS = 3;

   /** One solid horizontal run of pixels, as packed ARGB with coverage in the alpha channel. */
   public record Rect(int x, int y, int w, int h, int argb) {
   }

   private PieRasterizer() {
   }

   /**
    * @param weights relative slice sizes (non-negative; need not sum to 100)
    * @param colors  packed RGB slice colors, used cyclically if shorter than {@code weights}
    * @param d       square diameter in pixels (x and y measure from the pie's top-left)
    * @return rects covering the disk; transparent outside
    */
   public static List<Rect> rasterize(final double[] weights, final int[] colors, final int d) {
      final List<Rect> out = new ArrayList<>();
      // Below 4 pixels nothing is drawn.
      if (weights == null || weights.length == 0 || colors == null || colors.length == 0 || d < 4) {
         return out;
      }
      double total = 0;
      for (final double w : weights) {
         // Negative weights count as zero, both here and in the bounds.
         total += Math.max(0, w);
      }
      if (total <= 0) {
         return out;
      }
      // Cumulative slice boundaries as fractions of a turn; slice i spans [bounds[i], bounds[i+1]).
      final double[] bounds = new double[weights.length + 1];
      double acc = 0;
      for (int i = 0; i < weights.length; i++) {
         acc += Math.max(0, weights[i]) / total;
         bounds[i + 1] = acc;
      }
      // Pinned to exactly 1 so accumulated rounding cannot leave an angle near the end of the turn
      // without a slice.
      bounds[weights.length] = 1;
      final double r = d / 2.0;
      final double cx = r;
      final double cy = r;
      final int[] row = new int[d];
      final int samples = SS * SS;

      for (int py = 0; py < d; py++) {
         for (int px = 0; px < d; px++) {
            int inside = 0;
            int rs = 0;
            int gs = 0;
            int bs = 0;
            for (int sy = 0; sy < SS; sy++) {
               for (int sx = 0; sx < SS; sx++) {
                  final double dx = px + (sx + 0.5) / SS - cx;
                  final double dy = py + (sy + 0.5) / SS - cy;
                  // Samples outside the circle add nothing, which lowers alpha at the rim.
                  if (dx * dx + dy * dy > r * r) {
                     continue;
                  }
                  inside++;
                  // Colors repeat cyclically when there are fewer colors than slices.
                  final int c = colors[sliceAt(dx, dy, bounds, weights.length) % colors.length];
                  rs += (c >> 16) & 0xFF;
                  gs += (c >> 8) & 0xFF;
                  bs += c & 0xFF;
               }
            }
            if (inside == 0) {
               row[px] = 0;
            } else {
               // Example: 5 of 9 samples inside gives alpha round(141.7) = 142, with the color
               // averaged over those 5 samples. Any covered pixel has alpha of at least 28, so 0
               // alone means transparent.
               final int alpha = Math.round(255f * inside / samples);
               row[px] = (alpha << 24)
                     | ((rs / inside) << 16) | ((gs / inside) << 8) | (bs / inside);
            }
         }
         // Emit contiguous non-transparent runs; fully transparent pixels produce no rect.
         int runStart = -1;
         int runColor = 0;
         // The extra step at px == d acts as a transparent sentinel that flushes the last run of
         // the row.
         for (int px = 0; px <= d; px++) {
            final int c = px < d ? row[px] : 0;
            if (c != runColor) {
               if (runColor != 0 && runStart >= 0) {
                  out.add(new Rect(runStart, py, px - runStart, 1, runColor));
               }
               runColor = c;
               runStart = px;
            }
         }
      }
      return mergeRows(out);
   }

   /** Slice index at a pixel, measured clockwise from 12 o'clock (screen y grows downward). */
   private static int sliceAt(final double dx, final double dy, final double[] bounds, final int n) {
      // atan2(dx, -dy) is 0 straight up and grows clockwise because screen y points down. Negative
      // results are wrapped into [0, 1) turns.
      double turns = Math.atan2(dx, -dy) / (Math.PI * 2);
      if (turns < 0) {
         turns += 1;
      }
      // Zero-weight slices have empty spans and are never returned.
      for (int i = 0; i < n; i++) {
         if (turns < bounds[i + 1]) {
            return i;
         }
      }
      // Fallback for an angle at or beyond the last bound.
      return n - 1;
   }

   /**
    * Joins vertically adjacent runs with identical color and horizontal extent, so each slice
    * becomes a few tall rects instead of one rect per pixel row -- far fewer fill calls per
    * frame. Pixel coverage is unchanged.
    */
   private static List<Rect> mergeRows(final List<Rect> rows) {
      final List<Rect> merged = new ArrayList<>(rows.size());
      outer:
      for (final Rect rect : rows) {
         // Runs of one row are grouped together, so only the recently appended rects can match.
         for (int i = merged.size() - 1; i >= 0 && i >= merged.size() - 32; i--) {
            final Rect prev = merged.get(i);
            if (prev.argb() == rect.argb() && prev.x() == rect.x() && prev.w() == rect.w()
                  && prev.y() + prev.h() == rect.y()) {
               merged.set(i, new Rect(prev.x(), prev.y(), prev.w(), prev.h() + rect.h(), prev.argb()));
               continue outer;
            }
         }
         merged.add(rect);
      }
      return merged;
   }
}
