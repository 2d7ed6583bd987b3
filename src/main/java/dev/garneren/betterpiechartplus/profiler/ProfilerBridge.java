package dev.garneren.betterpiechartplus.profiler;

import dev.garneren.betterpiechartplus.compat.McCompat;

import java.util.List;

/** Glue between the profiler and the chart: opens windows at the chosen rate and refreshes each view's snapshot. */
public final class ProfilerBridge {

    private long windowStarted;

    /**
     * Refreshes every view and cycles the profiler at the configured rate.
     * The first call after a reset only starts the window. Skipped while the
     * game is paused.
     */
    public void tick(long windowMillis, List<ViewState> views) {
        // Zeroing the window start while paused means the first tick after unpausing opens a new
        // window instead of cycling one that spans the pause.
        if (McCompat.isPaused()) {
            windowStarted = 0L;
            return;
        }
        McCompat.keepProfilerAlive();

        long now = System.currentTimeMillis();
        if (windowStarted == 0L) {
            windowStarted = now;
            return;
        }
        // Windows are never shorter than 100 ms; a windowMillis of 50 still waits 100 ms.
        if (now - windowStarted < Math.max(100, windowMillis)) {
            return;
        }
        windowStarted = now;

        boolean anyData = false;
        for (ViewState v : views) {
            v.refresh();
            if (!v.snapshot().isEmpty()) {
                anyData = true;
            }
        }
        // The profiler is cycled only when at least one view got data from the window just read.
        if (anyData) {
            McCompat.cycleWindow(0L);
        }
    }

    public void reset() {
        windowStarted = 0L;
    }
}
