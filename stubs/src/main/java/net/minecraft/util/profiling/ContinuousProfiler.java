// Stand-in for Minecraft's continuous profiler (the one behind the built-in pie chart). While
// enabled, each section pushed and popped adds the time it took on the game's clock to the current
// window; enable() starts a new window.
package net.minecraft.util.profiling;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

public final class ContinuousProfiler {
	/** Joins the segments of a section path. */
	public static final String SEPARATOR = "\u001e";

	private final LongSupplier clock;
	private final Map<String, Long> times = new HashMap<>();
	private final Deque<String> paths = new ArrayDeque<>();
	private final Deque<Long> starts = new ArrayDeque<>();
	private boolean enabled;

	public ContinuousProfiler(LongSupplier clock) {
		this.clock = clock;
	}

	public void enable() {
		enabled = true;
		times.clear();
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void push(String name) {
		paths.push(paths.isEmpty() ? name : paths.peek() + SEPARATOR + name);
		starts.push(clock.getAsLong());
	}

	public void pop() {
		String path = paths.pop();
		long elapsed = clock.getAsLong() - starts.pop();
		if (enabled) times.merge(path, elapsed, Long::sum);
	}

	/** What the current window has collected so far. */
	public ProfileResults getResults() {
		return new ProfileResults(times);
	}
}
