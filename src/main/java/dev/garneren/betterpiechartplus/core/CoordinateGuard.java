package dev.garneren.betterpiechartplus.core;

import java.util.regex.Pattern;

/**
 * Strips coordinate-like content from section labels before they are rendered or added to the
 * screenshot-visible UI.
 *
 * <p>This guard is the last line of defence against drawing something that looks like a world
 * coordinate (a pair or triple of numbers, a labelled axis, or position/chunk keywords).
 */
public final class CoordinateGuard {

   /** Replacement rendered for any label that matches a coordinate-like pattern. */
   public static final String REDACTED = "[hidden]";

   /** Two or three numeric components joined by / , ; or spaces. */
   private static final Pattern TRIPLE =
      Pattern.compile("-?\\d{1,7}(\\.\\d+)?\\s*[,;/ ]\\s*-?\\d{1,7}(\\.\\d+)?(\\s*[,;/ ]\\s*-?\\d{1,7}(\\.\\d+)?)?");

   /** A numeric value flanked by an axis letter, e.g. x:123  y=64  z -10. */
   private static final Pattern AXIS = Pattern.compile("(?i)\\b[xyz]\\s*[:=]?\\s*-?\\d{1,7}(\\.\\d+)?");

   /** Keywords that strongly imply positional data even without explicit numbers. */
   private static final Pattern POSITIONAL_WORD = Pattern.compile(
      "(?i)\\b(chunk|region|block|world|player|spawn|entity)?\\s*(pos|position|coord|coords|coordinate|coordinates|blockpos|chunkpos)\\b");

   private CoordinateGuard() {
   }

   /** Returns the input with coordinate-like fragments replaced by {@link #REDACTED}. */
   public static String sanitize(final String raw) {
      if (raw == null || raw.isEmpty()) {
         return "";
      }
      String out = raw;
      // Keywords are replaced first. The replacement text has no digits or keywords, so later
      // passes do not match it again.
      out = POSITIONAL_WORD.matcher(out).replaceAll(REDACTED);
      out = TRIPLE.matcher(out).replaceAll(REDACTED);
      out = AXIS.matcher(out).replaceAll(REDACTED);
      return out.trim();
   }

   /** True if the label is non-null and sanitization leaves it unchanged (apart from trimming). */
   public static boolean isSafe(final String raw) {
      // Only a change beyond trimming counts, because sanitize trims its result.
      return raw != null && sanitize(raw).equals(raw.trim());
   }

   /** Convenience: sanitize then optionally truncate to {@code maxChars} for UI display. */
   public static String label(final String raw, final int maxChars) {
      final String safe = sanitize(raw);
      // A label that sanitizes to nothing is shown as "?".
      if (safe.isEmpty()) {
         return "?";
      }
      // A maxChars of 1 or less disables truncation. With maxChars 5, "abcdefgh" becomes "abcd…",
      // five characters in all.
      if (maxChars > 1 && safe.length() > maxChars) {
         return safe.substring(0, maxChars - 1) + "\u2026";
      }
      return safe;
   }
}
