package dev.garneren.betterpiechartplus.core;

/**
 * One proportional slice produced from a profiler result.
 *
 * <p>{@code name}           display label (e.g. {@code tick.entities}).
 * {@code localPercent}    share within the parent profile, 0&ndash;100.
 * {@code globalPercent}   share of the whole frame, 0&ndash;100.
 * {@code hasChildren}     whether drilling into this node is possible.
 */
public record PieNode(String name, double localPercent, double globalPercent, boolean hasChildren) {

   public PieNode {
      name = name == null ? "?" : name;
      // NaN and negative values become 0 and values above 100 are capped at 100, so every share
      // stays within 0 to 100.
      localPercent = clamp(localPercent);
      globalPercent = clamp(globalPercent);
   }

   private static double clamp(final double v) {
      if (Double.isNaN(v) || v < 0) {
         return 0;
      }
      return Math.min(v, 100);
   }

   /** Palette index, stable for a given name so colors stay consistent between refreshes. */
   public int colorIndex(final int paletteSize) {
      final int h = this.name.hashCode();
      // floorMod keeps negative hash codes in range. A palette size of 0 or less is treated as 1,
      // which gives index 0.
      return Math.floorMod(h, Math.max(1, paletteSize));
   }
}
