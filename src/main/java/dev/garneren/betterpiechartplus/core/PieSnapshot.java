package dev.garneren.betterpiechartplus.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An immutable capture of a single profiler path: its nodes plus when they were sampled.
 */
public final class PieSnapshot {

   /** An empty snapshot used while waiting for the first profiler result. */
   public static final PieSnapshot EMPTY = new PieSnapshot("root", List.of(), 0L);

   private final String path;
   private final List<PieNode> nodes;
   private final long timestampMillis;

   public PieSnapshot(final String path, final List<PieNode> nodes, final long timestampMillis) {
      this.path = path == null || path.isBlank() ? "root" : path;
      // List.copyOf makes an immutable copy and throws NullPointerException on null elements.
      this.nodes = nodes == null ? List.of() : List.copyOf(nodes);
      this.timestampMillis = timestampMillis;
   }

   public String path() {
      return this.path;
   }

   public List<PieNode> nodes() {
      return Collections.unmodifiableList(this.nodes);
   }

   public long timestampMillis() {
      return this.timestampMillis;
   }

   public boolean isEmpty() {
      return this.nodes.isEmpty();
   }

   /** Same snapshot with the named children removed (the user's legend hides). May be empty. */
   public PieSnapshot without(final Collection<String> names) {
      if (names == null || names.isEmpty() || this.nodes.isEmpty()) {
         return this;
      }
      final List<PieNode> kept = new ArrayList<>(this.nodes.size());
      for (final PieNode n : this.nodes) {
         if (!names.contains(n.name())) {
            kept.add(n);
         }
      }
      // Returns the same instance when nothing was removed, so no new snapshot is built.
      return kept.size() == this.nodes.size() ? this : new PieSnapshot(this.path, kept, this.timestampMillis);
   }

   /**
    * Same snapshot with nodes alphabetical or by local share. Percentages are untouched: only order
    * changes.
    */
   public PieSnapshot sorted(final boolean byName) {
      if (this.nodes.size() < 2) {
         return this;
      }
      final List<PieNode> copy = new ArrayList<>(this.nodes);
      if (byName) {
         copy.sort(Comparator.comparing(PieNode::name));
      } else {
         // Largest share comes first. Ties fall back to name, so equal shares keep a fixed order
         // between refreshes.
         copy.sort(Comparator.comparingDouble(PieNode::localPercent).reversed()
               .thenComparing(PieNode::name));
      }
      return new PieSnapshot(this.path, copy, this.timestampMillis);
   }

   /** Human-readable breadcrumb for the header, e.g. {@code root > tick > entities}. */
   public String breadcrumb() {
      // Example: root.tick.entities becomes "root > tick > entities".
      return this.path.replace('.', '>').replace(">", " > ");
   }

   /** Depth of the selected path (root = 0). */
   public int depth() {
      // "root" gives 0 and "root.tick.entities" gives 2. A path without the root prefix is also
      // counted by its dots.
      if ("root".equals(this.path)) {
         return 0;
      }
      int dots = 0;
      for (int i = 0; i < this.path.length(); i++) {
         if (this.path.charAt(i) == '.') {
            dots++;
         }
      }
      return dots;
   }

   /** The path with its last segment removed, used by (optional) parent navigation. */
   public String parentPath() {
      final int idx = this.path.lastIndexOf('.');
      // A single-segment path falls back to root, and the parent of root is root itself.
      return idx < 0 ? "root" : this.path.substring(0, idx);
   }
}
