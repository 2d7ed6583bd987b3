package dev.garneren.betterpiechartplus.config;

import dev.garneren.betterpiechartplus.core.ChartLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration of a single overlay view (one of up to two). Each view has its own section, toggles
 * and its own pie + legend layout, so both can be shown, moved and selected independently.
 */
public final class ViewConfig {

   /** Default section path, skipping the {@code root} container. */
   public static final String DEFAULT_SECTION = "root.tick.blockEntities";

   /** Current profiler section path (e.g. {@code root.tick.blockEntities}). */
   public String section = DEFAULT_SECTION;

   public boolean showPie = false;
   public boolean showLegend = true;
   public boolean legendAutoGrow = true;
   public boolean sortByName = true;
   public boolean showPercentages = true;

   /** Legend entries hidden by the user in this view (non-positional by nature). */
   public List<String> hiddenSections = new ArrayList<>();

   /** Memory of seen children, per section path. */
   public Map<String, List<String>> seenSections = new HashMap<>();

   /**
    * Fractions of the screen, clamped through ChartLayout in sanitize.
    */
   public double boxX = 0.02;
   public double boxY = 0.30;
   public double boxW = 0.26;
   public double boxH = 0.36;

   public double legendX = 0.02;
   public double legendY = 0.02;
   public double legendW = 0.26;
   public double legendH = 0.26;

   /** A view placed at a given fractional position, for side-by-side defaults. */
   public static ViewConfig at(final double x, final double y) {
      final ViewConfig v = new ViewConfig();
      v.legendX = x;
      v.legendY = y;
      v.boxX = x;
      // The pie sits below the legend with a 0.02 gap, capped at 0.60. For at(0.30, 0.02), boxY is
      // 0.02 + 0.26 + 0.02 = 0.30.
      v.boxY = Math.min(0.60, y + v.legendH + 0.02);
      return v;
   }

   public boolean isHidden(final String rawName) {
      return this.hiddenSections != null && this.hiddenSections.contains(rawName);
   }

   public void toggleHidden(final String rawName) {
      if (this.hiddenSections == null) {
         this.hiddenSections = new ArrayList<>();
      }
      // remove drops one occurrence and reports whether the name was present. The name is added
      // only when it was absent.
      if (!this.hiddenSections.remove(rawName)) {
         this.hiddenSections.add(rawName);
      }
   }

   public List<String> hidden() {
      // Returns the live list when present, so callers see later toggles.
      return this.hiddenSections == null ? List.of() : this.hiddenSections;
   }

   /**
    * Merges observed children into the path's memory. Returns true if it grew. The memory only ever
    * grows.
    */
   public boolean rememberSeen(final String path, final List<String> names) {
      // Null or empty input never creates an entry for the path.
      if (path == null || names == null || names.isEmpty()) {
         return false;
      }
      if (this.seenSections == null) {
         this.seenSections = new HashMap<>();
      }
      final List<String> known = this.seenSections.computeIfAbsent(path, k -> new ArrayList<>());
      boolean changed = false;
      for (final String n : names) {
         // Null, blank and already known names are skipped. known.contains is a linear scan for
         // each name.
         if (n != null && !n.isBlank() && !known.contains(n)) {
            known.add(n);
            changed = true;
         }
      }
      return changed;
   }

   public List<String> seen(final String path) {
      if (this.seenSections == null) {
         return List.of();
      }
      final List<String> known = this.seenSections.get(path);
      // An unknown path gives an empty immutable list.
      return known == null ? List.of() : known;
   }

   public ChartLayout pieLayout() {
      return new ChartLayout(this.boxX, this.boxY, this.boxW, this.boxH);
   }

   public ChartLayout legendLayout() {
      return new ChartLayout(this.legendX, this.legendY, this.legendW, this.legendH);
   }

   public void storePie(final ChartLayout layout) {
      this.boxX = layout.x();
      this.boxY = layout.y();
      this.boxW = layout.w();
      this.boxH = layout.h();
   }

   public void storeLegend(final ChartLayout layout) {
      this.legendX = layout.x();
      this.legendY = layout.y();
      this.legendW = layout.w();
      this.legendH = layout.h();
   }

   public void sanitize() {
      if (this.section == null || this.section.isBlank()) {
         this.section = DEFAULT_SECTION;
      }
      if (this.hiddenSections == null) {
         this.hiddenSections = new ArrayList<>();
      }
      if (this.seenSections == null) {
         this.seenSections = new HashMap<>();
      }
      // Passing through ChartLayout clamps size and origin, including NaN values, into the
      // on-screen range.
      storePie(pieLayout());
      storeLegend(legendLayout());
   }
}
