package dev.garneren.betterpiechartplus.profiler;

import dev.garneren.betterpiechartplus.compat.McCompat;
import dev.garneren.betterpiechartplus.core.PieSnapshot;

import java.util.List;

/**
 * Drill state for one view: the path currently sampled and the last
 * non-empty snapshot taken at that path (empty until there is one).
 */
public final class ViewState {

    /**
     * Volatile so any thread reading snapshot() sees the latest assignment.
     */
    private volatile PieSnapshot current = PieSnapshot.EMPTY;
    private String requestedPath = "root";

    public ViewState(String initialPath) {
        setPath(initialPath);
    }

    public PieSnapshot snapshot() {
        return current;
    }

    public String path() {
        return requestedPath;
    }

    /** Called once per profiler window by the bridge; keeps the old snapshot if the new one is empty. */
    void refresh() {
        PieSnapshot fresh = McCompat.readSnapshot(requestedPath);
        if (!fresh.isEmpty()) {
            current = fresh;
        }
    }

    public void setPath(String path) {
        // A null or blank path falls back to "root".
        requestedPath = path == null || path.isBlank() ? "root" : path;
        // Before McCompat reports ready, only the path is stored; the snapshot is filled in at the
        // next refresh.
        if (!McCompat.isReady()) {
            return;
        }
        try {
            PieSnapshot immediate = McCompat.readSnapshot(requestedPath);
            if (!immediate.isEmpty()) {
                current = immediate;
            } else if (!requestedPath.equals(current.path())) {
                // No data yet at a new path: it shows empty, not the previous path's data.
                current = new PieSnapshot(requestedPath, List.of(), 0L);
            }
        } catch (RuntimeException ignored) {
            current = PieSnapshot.EMPTY;
        }
    }

    /** Drills one level down, ignoring a child whose name repeats the leaf of the current path. */
    public void drillInto(String childName) {
        if (childName == null || childName.isBlank()) {
            return;
        }
        // Leaf of the path: "root.tick.level" gives "level"; a path without dots is its own leaf.
        String tail = requestedPath.contains(".")
                ? requestedPath.substring(requestedPath.lastIndexOf('.') + 1)
                : requestedPath;
        if (childName.equals(tail)) {
            return;
        }
        setPath(requestedPath + "." + childName);
    }

    public void goUp() {
        // Moves to the parent of the requested path, not of the snapshot shown, which may be older.
        setPath(new PieSnapshot(requestedPath, List.of(), 0L).parentPath());
    }

    public void reset(String toPath) {
        current = PieSnapshot.EMPTY;
        setPath(toPath);
    }
}
