package dev.garneren.betterpiechartplus.core;

/** Turns raw profiler section ids into display labels. */
public final class Labels {

   private Labels() {
   }

   /**
    * Strips a namespace prefix so {@code game:tick.entities} displays as {@code tick.entities}.
    * Returns the raw value unchanged if there is no namespace.
    */
   public static String pretty(final String raw) {
      if (raw == null || raw.isEmpty()) {
         return "?";
      }
      final int colon = raw.indexOf(':');
      // Only the first colon counts. A trailing colon, as in "game:", keeps the raw value so the
      // label is never empty.
      return (colon < 0 || colon >= raw.length() - 1) ? raw : raw.substring(colon + 1);
   }
}
