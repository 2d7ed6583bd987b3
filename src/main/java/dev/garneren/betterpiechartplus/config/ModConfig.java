package dev.garneren.betterpiechartplus.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Persistent configuration, stored as JSON in the game's config directory.
 *
 * <p>Global behaviour lives here; per-view state (visibility, section, selection, manual layout)
 * lives in {@link ViewConfig}, and up to two views are configured at once. Every field has a safe
 * default so a missing or partially-written file never prevents the game from starting.
 */
public final class ModConfig {

   /**
    * Pretty printing keeps the file readable for hand edits. Gson leaves out null fields by
    * default, so cleared legacy fields disappear from the file on the next save.
    */
   private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

   /**
    * Schema version. Older files are migrated to views once.
    */
   public int configVersion = 0;

   /** Global kill switch; when false no overlay is drawn. */
   public boolean visible = true;

   /** Whether the second, independent view is shown. */
   public boolean view2Enabled = false;

   /** Maximum profiler refreshes per second. Range 1..20. */
   public int refreshesPerSecond = 5;

   /** Panel background opacity. */
   public int backgroundAlpha = 160;

   /** The views (slot 0 and 1). View 1 always exists; view 2 is configured only once enabled. */
   public List<ViewConfig> views = new ArrayList<>();

   /**
    * Transient, so Gson neither writes nor reads it. load sets it after parsing, and save does
    * nothing while it is null.
    */
   private transient Path file;

   // Single-view fields of older files, read only to migrate them into the views list.
   private String section;
   private Boolean showPie;
   private Boolean showLegend;
   private Boolean legendAutoGrow;
   private Boolean sortByName;
   private Boolean showPercentages;
   private List<String> hiddenSections;
   private Map<String, List<String>> seenSections;
   private Double boxX;
   private Double boxY;
   private Double boxW;
   private Double boxH;
   private Double legendX;
   private Double legendY;
   private Double legendW;
   private Double legendH;

   /** Loads the config from disk, creating defaults for anything missing or corrupt. */
   public static ModConfig load(final Path configDir) {
      final Path file = configDir.resolve("betterpiechartplus.json");
      ModConfig cfg = new ModConfig();
      if (Files.isRegularFile(file)) {
         try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Gson fills keys missing from the file with the field defaults of the no-arg
            // constructor. An empty file parses to null, which keeps the fresh defaults.
            final ModConfig parsed = GSON.fromJson(reader, ModConfig.class);
            if (parsed != null) {
               cfg = parsed;
            }
         } catch (IOException | JsonSyntaxException ignored) {
            // Corrupt config: fall back to defaults; a fresh file will be written on next save.
         }
      }
      // Must be set before migrate, because migrate saves and save returns early without a file.
      cfg.file = file;
      cfg.migrate();
      // Runs even when nothing was migrated, so out-of-range values from a hand-edited file are
      // clamped in memory.
      cfg.sanitize();
      return cfg;
   }

   /** Migrates an older single-view config into the views list, exactly once. Idempotent. */
   private void migrate() {
      boolean changed = false;
      // Version 3 is the first schema with the views list. Files at version 3 or above skip this
      // whole block.
      if (this.configVersion < 3) {
         this.configVersion = 3;
         changed = true;
         if (this.views == null) {
            this.views = new ArrayList<>();
         }
         // A file that already has views keeps them, and the legacy fields are then discarded
         // without being migrated.
         if (this.views.isEmpty()) {
            final ViewConfig v1 = new ViewConfig();
            if (this.section != null) {
               // The bare root section maps to the default drill-down section instead of the root
               // container.
               v1.section = "root".equals(this.section) ? ViewConfig.DEFAULT_SECTION : this.section;
            }
            if (this.showPie != null) {
               v1.showPie = this.showPie;
            }
            if (this.showLegend != null) {
               v1.showLegend = this.showLegend;
            }
            if (this.legendAutoGrow != null) {
               v1.legendAutoGrow = this.legendAutoGrow;
            }
            if (this.sortByName != null) {
               v1.sortByName = this.sortByName;
            }
            if (this.showPercentages != null) {
               v1.showPercentages = this.showPercentages;
            }
            if (this.hiddenSections != null) {
               v1.hiddenSections = this.hiddenSections;
            }
            if (this.seenSections != null) {
               v1.seenSections = this.seenSections;
            }
            // The other box values are taken only when boxX is present. A missing one keeps the
            // view default.
            if (this.boxX != null) {
               v1.boxX = this.boxX;
               v1.boxY = this.boxY != null ? this.boxY : v1.boxY;
               v1.boxW = this.boxW != null ? this.boxW : v1.boxW;
               v1.boxH = this.boxH != null ? this.boxH : v1.boxH;
            }
            if (this.legendX != null) {
               v1.legendX = this.legendX;
               v1.legendY = this.legendY != null ? this.legendY : v1.legendY;
               v1.legendW = this.legendW != null ? this.legendW : v1.legendW;
               v1.legendH = this.legendH != null ? this.legendH : v1.legendH;
            }
            this.views.add(v1);
         }
         // Cleared so the next save drops them from the file and later loads do not see them
         // again.
         this.section = null;
         this.showPie = null;
         this.showLegend = null;
         this.legendAutoGrow = null;
         this.sortByName = null;
         this.showPercentages = null;
         this.hiddenSections = null;
         this.seenSections = null;
         this.boxX = this.boxY = this.boxW = this.boxH = null;
         this.legendX = this.legendY = this.legendW = this.legendH = null;
      }
      // Written once so the file holds the new schema even if nothing else triggers a save.
      if (changed) {
         save();
      }
   }

   public void save() {
      if (this.file == null) {
         return;
      }
      // Clamped before writing, so the file never holds out-of-range values set in memory.
      sanitize();
      try {
         Files.createDirectories(this.file.getParent());
         try (Writer writer = Files.newBufferedWriter(this.file, StandardCharsets.UTF_8)) {
            GSON.toJson(this, writer);
         }
      } catch (IOException ignored) {
         // Swallow IO errors: losing a persisted preference is not worth crashing the game.
      }
   }

   /** Convenience accessor for view 1 (always present). */
   public ViewConfig view1() {
      ensureViews();
      return views.get(0);
   }

   /** Convenience accessor for view 2; creates it lazily if absent. */
   public ViewConfig view2() {
      ensureViews();
      // Created with its own position and section and kept in the list, so it is saved even while
      // view2Enabled is false.
      if (views.size() < 2) {
         final ViewConfig v2 = ViewConfig.at(0.30, 0.02);
         v2.section = "root.tick.entities"; // distinct default so it is visibly different
         views.add(v2);
      }
      return views.get(1);
   }

   /** Active views: view 1, plus view 2 when enabled. */
   public List<ViewConfig> activeViews() {
      ensureViews();
      // A fresh list on each call, but it holds the stored view objects, so edits to them persist.
      final List<ViewConfig> out = new ArrayList<>(2);
      out.add(views.get(0));
      if (view2Enabled) {
         out.add(view2());
      }
      return out;
   }

   private void ensureViews() {
      if (this.views == null) {
         this.views = new ArrayList<>();
      }
      if (this.views.isEmpty()) {
         this.views.add(new ViewConfig());
      }
   }

   /** Refresh interval in milliseconds derived from {@link #refreshesPerSecond}. */
   public long refreshIntervalMillis() {
      // Example: 5 gives 200 ms and 20 gives 50 ms. The max guards against zero before sanitize
      // has run.
      return 1000L / Math.max(1, this.refreshesPerSecond);
   }

   /** Clamps every field to a sane, in-range value. */
   private void sanitize() {
      // Guarantees view 1 exists, so view1 and activeViews can always index slot 0.
      ensureViews();
      for (final ViewConfig v : this.views) {
         v.sanitize();
      }
      this.refreshesPerSecond = Math.max(1, Math.min(20, this.refreshesPerSecond));
      this.backgroundAlpha = Math.max(0, Math.min(255, this.backgroundAlpha));
   }
}
