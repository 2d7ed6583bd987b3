package dev.garneren.betterpiechartplus.compat;

import dev.garneren.betterpiechartplus.core.CoordinateGuard;
import dev.garneren.betterpiechartplus.core.PieNode;
import dev.garneren.betterpiechartplus.core.PieSnapshot;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Reflective access to Minecraft internals.
 *
 * <p>Every lookup goes by a <em>list</em> of candidate names, so a renamed
 * member only needs another entry here.
 *
 * <p>If a critical piece is missing, {@link #isBroken()} is set and
 * {@link #failureReason()} tells why.
 */
public final class McCompat {
	// --- candidate names ---

	// findField walks the superclasses too.
	private static final String[] PROFILER_FIELDS = {"fpsPieProfiler"};
	private static final String[] RESULT_METHODS = {"getProfileResult"};

	// Candidate names for the profiler's lifecycle methods and the result
	// entries' fields.
	private static final String[] ENABLE_METHODS = {"enable", "start", "startProfiling"};
	private static final String[] DISABLE_METHODS = {"disable", "stop", "stopProfiling"};
	private static final String[] IS_ENABLED_METHODS = {"isEnabled", "isRunning", "enabled"};
	private static final String[] PROFILER_RESULT_METHODS = {"getResults", "results", "getResult"};
	private static final String[] TIMES_METHODS = {"getTimes", "times", "getEntries"};
	private static final String[] LOCAL_PCT_FIELDS = {"percentage", "localPercentage", "percent"};
	private static final String[] GLOBAL_PCT_FIELDS = {"globalPercentage", "globalPercent", "totalPercentage"};
	private static final String[] NAME_FIELDS = {"name", "label", "path"};
	private static final String[] PAUSE_METHODS = {"isPaused"};
	private static final String[] PAUSE_FIELDS = {"pause", "paused"};
	private static final String[] HIDE_GUI_FIELDS = {"hudHidden", "hideGui", "guiHidden"};

	// --- runtime state ---

	/** The current path separator, auto-detected from the first real data. */
	private static String pathSeparator = "\u001e";
	/** True once the separator is proven against real data (first non-empty result). */
	private static boolean separatorConfirmed;

	private static Field profilerField;
	private static Field hideGuiField;
	private static Method resultMethod;

	// Resolved lazily on the live profiler instance.
	private static Method enableMethod;
	private static Method disableMethod;
	private static Method isEnabledMethod;
	private static Method profilerResultMethod;

	// getTimes is cached together with the class it was resolved on and is
	// re-resolved when the result class changes.
	private static Method timesMethod;
	private static Class<?> timesOwner;

	// Debug-overlay plumbing: Minecraft#getDebugOverlay() and
	// DebugScreenOverlay#showDebugScreen() report whether the vanilla F3
	// screen is open. Resolved up front so the per-frame check needs no lookups.
	private static Method debugOverlayMethod;
	private static Method showDebugScreenMethod;

	// Block-entity type ids, gathered once.
	private static List<String> blockEntityIds;

	// resolution state
	private static boolean resolved;
	private static boolean broken;
	private static String failureReason = "";

	// Throttle for re-enabling when there is no on/off query.
	private static long lastEnableAttempt;

	// --- lifecycle ---

	public static boolean isBroken() {
		return broken;
	}

	public static String failureReason() {
		return failureReason;
	}

	/**
	 * Keeps the profiler enabled.
	 *
	 * <p>If the instance can report whether it is enabled, it is enabled only
	 * when off; otherwise enabling is retried at most once a second.
	 */
	public static void keepProfilerAlive() {
		resolve();
		if (broken || profilerField == null) return;
		try {
			final Object profiler = profilerField.get(Minecraft.getInstance());
			if (profiler == null) return;
			if (enableMethod == null) {
				// These are resolved once, on the class of the first non-null profiler, and then
				// cached.
				enableMethod = findMethod(profiler.getClass(), ENABLE_METHODS);
				isEnabledMethod = findMethod(profiler.getClass(), IS_ENABLED_METHODS);
				// enableMethod stays null here, so the lookup is repeated on every call until it
				// succeeds.
				if (enableMethod == null) return;
				enableMethod.setAccessible(true);
				if (isEnabledMethod != null) isEnabledMethod.setAccessible(true);
			}
			if (isEnabledMethod != null) {
				// A readable instance: write only when actually off.
				final Object on = isEnabledMethod.invoke(profiler);
				// A result that is not a Boolean counts as off and triggers an enable.
				if (!(on instanceof Boolean b) || !b) enableMethod.invoke(profiler);
			} else {
				// No on/off query: re-enable on a throttle instead of every tick.
				final long now = System.currentTimeMillis();
				if (now - lastEnableAttempt >= 1000L) {
					lastEnableAttempt = now;
					enableMethod.invoke(profiler);
				}
			}
		} catch (final ReflectiveOperationException | RuntimeException ignored) {
			// Best-effort; readSnapshot() reports real problems.
		}
	}

	private static long windowStart;

	/**
	 * Ends one capture window and begins the next: every {@code windowMillis}
	 * (at least 250 ms) the profiler is disabled and enabled again.
	 * Does nothing while the F3 screen is shown or when {@code enable} was not
	 * resolved.
	 */
	public static void cycleWindow(final long windowMillis) {
		resolve();
		if (broken || profilerField == null || enableMethod == null) return;
		// Leave the profiler alone while the debug screen is shown.
		if (isDebugScreenShown()) return;
		final long now = System.currentTimeMillis();
		// The first call only starts the clock, so the first cycle comes one full window later.
		if (windowStart == 0L) {
			windowStart = now;
			return;
		}
		// Windows shorter than 250 ms are raised to 250. For example, a windowMillis of 100 still
		// cycles every 250 ms.
		if (now - windowStart < Math.max(250L, windowMillis)) return;
		windowStart = now; // advance even on failure to avoid a tight retry spin
		try {
			final Object profiler = profilerField.get(Minecraft.getInstance());
			if (profiler == null) return;
			if (disableMethod == null) {
				disableMethod = findMethod(profiler.getClass(), DISABLE_METHODS);
				// Without a disable method the profiler is never cycled, though the window still
				// advances.
				if (disableMethod == null) return;
				disableMethod.setAccessible(true);
			}
			disableMethod.invoke(profiler); // end the window
			enableMethod.invoke(profiler); // begin the next
		} catch (final ReflectiveOperationException | RuntimeException ignored) {
			// Best-effort; the read path reports real problems.
		}
	}

	/** Reads a snapshot of the given dotted path; empty when nothing can be read. */
	public static PieSnapshot readSnapshot(final String path) {
		resolve();
		if (broken) return PieSnapshot.EMPTY;
		try {
			final Object result = fetchResult();
			if (result == null) return PieSnapshot.EMPTY;

			// getTimes was resolved on a different result class: re-find it.
			if (timesMethod == null || timesOwner != result.getClass()) {
				timesMethod = findMethod(result.getClass(), TIMES_METHODS, String.class);
				if (timesMethod == null) {
					// A missing getTimes sets broken permanently. After that, every read returns
					// EMPTY.
					fail("no getTimes(String) on " + result.getClass().getName());
					return PieSnapshot.EMPTY;
				}
				timesMethod.setAccessible(true);
				timesOwner = result.getClass();
			}

			Object raw = timesMethod.invoke(result, toProfilerPath(path));

			// Before the separator is proven: empty + path contains "." → retry
			// once with the other separator ("\u001e" or ".").
			if (!separatorConfirmed && path.contains(".") && isEmptyList(raw)) {
				String alternative = ".".equals(pathSeparator) ? "\u001e" : ".";
				Object retry = timesMethod.invoke(result, path.replace(".", alternative));
				if (!isEmptyList(retry)) {
					// Switching here also changes how toProfilerPath converts every later path.
					pathSeparator = alternative;
					separatorConfirmed = true;
					raw = retry;
				}
			} else if (path.contains(".") && !isEmptyList(raw)) {
				separatorConfirmed = true;
			}

			if (!(raw instanceof List<?> list) || list.isEmpty()) return PieSnapshot.EMPTY;

			final List<PieNode> nodes = new ArrayList<>(list.size());
			boolean first = true;
			for (final Object entry : list) {
				if (first) { first = false; continue; } // the leading entry is skipped
				if (entry == null) continue;
				// A missing or null name field gives "?". Filtering below runs on the sanitized
				// name.
				final String name = CoordinateGuard.sanitize(String.valueOf(readObject(entry, NAME_FIELDS, "?")));
				// A missing or non-numeric percentage reads as 0.
				final double local = readDouble(entry, LOCAL_PCT_FIELDS);
				final double global = readDouble(entry, GLOBAL_PCT_FIELDS);
				// Names that become empty after sanitizing are dropped, as are names that are
				// exactly "unspecified".
				if (name.isEmpty() || "unspecified".equals(name)) continue;
				nodes.add(new PieNode(name, local, global, true));
			}
			return new PieSnapshot(path, nodes, System.currentTimeMillis());
		} catch (final ReflectiveOperationException | RuntimeException e) {
			// A reflective failure gives an empty snapshot without marking the compat layer
			// broken.
			return PieSnapshot.EMPTY;
		}
	}

	// --- accessors ---

	public static void openScreen(final Screen screen) {
		Minecraft.getInstance().setScreen(screen);
	}

	public static int screenWidth() {
		return Minecraft.getInstance().getWindow().getGuiScaledWidth();
	}

	public static int screenHeight() {
		return Minecraft.getInstance().getWindow().getGuiScaledHeight();
	}

	/** F1/hud-hidden check via a reflected options field. */
	public static boolean isHudHidden() {
		resolve();
		if (hideGuiField == null) return false;
		try {
			// A field that is not boolean throws IllegalArgumentException, which reads as not
			// hidden.
			return hideGuiField.getBoolean(Minecraft.getInstance().options);
		} catch (final IllegalAccessException | IllegalArgumentException e) {
			return false;
		}
	}

	/** True when there is a chart worth reading (in a world). */
	public static boolean isReady() {
		final Minecraft mc = Minecraft.getInstance();
		return mc != null && mc.level != null;
	}

	/** Pause state of the game. */
	private static Method pauseMethod;
	private static Field pauseField;

	public static boolean isPaused() {
		resolve();
		final Minecraft mc = Minecraft.getInstance();
		// With no game instance, the game counts as paused.
		if (mc == null) return true;
		try {
			if (pauseMethod != null) {
				final Object v = pauseMethod.invoke(mc);
				// A result that is not a Boolean counts as not paused.
				return v instanceof Boolean b && b;
			}
			if (pauseField == null) return false;
			return pauseField.getBoolean(mc);
		} catch (final ReflectiveOperationException | RuntimeException e) {
			return false;
		}
	}

	/**
	 * Whether the vanilla debug screen (F3) is currently shown.
	 * Best-effort: not-found behaves as "not shown".
	 */
	public static boolean isDebugScreenShown() {
		if (!resolved) resolve();
		if (showDebugScreenMethod == null) return false;
		try {
			final Object overlay = debugOverlay();
			if (overlay == null) return false;
			final Object v = showDebugScreenMethod.invoke(overlay);
			return v instanceof Boolean b && b;
		} catch (final ReflectiveOperationException | RuntimeException e) {
			return false;
		}
	}

	/** Every registered block-entity type id, sorted. Computed once. */
	public static List<String> blockEntityTypeIds() {
		// The first result is cached, even an empty one, and never recomputed.
		if (blockEntityIds != null) return blockEntityIds;
		final List<String> out = new ArrayList<>();
		try {
			final Class<?> registries = Class.forName("net.minecraft.core.registries.BuiltInRegistries");
			final Field f = registries.getField("BLOCK_ENTITY_TYPE");
			final Object registry = f.get(null);
			if (registry != null) {
				final Method keySet = findMethod(registry.getClass(), new String[]{"keySet"});
				if (keySet != null) {
					keySet.setAccessible(true);
					final Object keys = keySet.invoke(registry);
					if (keys instanceof Iterable<?> it) for (final Object key : it) {
						final String id = String.valueOf(key);
						// Blank ids are left out.
						if (!id.isBlank()) out.add(id);
					}
				}
			}
		} catch (final ReflectiveOperationException | RuntimeException ignored) {
			// Leaves the list empty.
		}
		out.sort(String::compareTo);
		// The list handed out can't be modified.
		blockEntityIds = List.copyOf(out);
		return blockEntityIds;
	}

	// --- resolution internals ---

	private static Object fetchResult() throws ReflectiveOperationException {
		final Minecraft mc = Minecraft.getInstance();
		// Prefer the result of the live profiler instance via getResults();
		// fall back to Minecraft's getProfileResult() when that is unavailable
		// or null.
		if (profilerField != null) {
			final Object profiler = profilerField.get(mc);
			if (profiler != null) {
				if (profilerResultMethod == null) {
					profilerResultMethod = findMethod(profiler.getClass(), PROFILER_RESULT_METHODS);
					if (profilerResultMethod != null) profilerResultMethod.setAccessible(true);
				}
				if (profilerResultMethod != null) {
					final Object r = profilerResultMethod.invoke(profiler);
					// A null result from getResults falls through to Minecraft's getProfileResult.
					if (r != null) return r;
				}
			}
		}
		if (resultMethod != null) {
			final Object r = resultMethod.invoke(mc);
			// Only trust it if it is readable.
			if (r != null && findMethod(r.getClass(), TIMES_METHODS, String.class) != null) return r;
		}
		return null;
	}

	// Converts a dotted path to the profiler's separator.
	private static String toProfilerPath(final String dotted) {
		return ".".equals(pathSeparator) ? dotted : dotted.replace(".", pathSeparator);
	}

	private static boolean isEmptyList(final Object o) {
		return !(o instanceof List<?> l) || l.isEmpty();
	}

	private static void resolve() {
		if (resolved) return;
		final Minecraft mc = Minecraft.getInstance();
		// resolved stays false until the game exists, so early calls retry.
		if (mc == null) return; // keep retrying until the game is up
		// resolved is set before the lookups, so a member that isn't found is never searched for
		// again.
		resolved = true;

		profilerField = findField(Minecraft.class, PROFILER_FIELDS);
		resultMethod = findMethod(Minecraft.class, RESULT_METHODS);
		if (resultMethod != null) resultMethod.setAccessible(true);

		final Object options = mc.options;
		if (options != null) hideGuiField = findField(options.getClass(), HIDE_GUI_FIELDS);

		// Pause check: a pause method if present, otherwise a pause field.
		pauseMethod = findMethod(Minecraft.class, PAUSE_METHODS);
		if (pauseMethod != null) {
			pauseMethod.setAccessible(true);
		} else {
			pauseField = findField(Minecraft.class, PAUSE_FIELDS);
		}

		// F3 detection.
		debugOverlayMethod = findMethod(Minecraft.class, new String[]{"getDebugOverlay"});
		if (debugOverlayMethod != null) {
			debugOverlayMethod.setAccessible(true);
			final Object overlay = debugOverlay();
			if (overlay != null) {
				// This is looked up only if the overlay exists at resolve time. If it doesn't, F3
				// is always reported as not shown.
				showDebugScreenMethod = findMethod(overlay.getClass(), new String[]{"showDebugScreen"});
				if (showDebugScreenMethod != null) showDebugScreenMethod.setAccessible(true);
			}
		}

		// enable/disable/isEnabled and the result-list plumbing are resolved
		// lazily on the profiler instance (keepProfilerAlive() and
		// readSnapshot()). Only the profiler field is a hard prerequisite.
		if (profilerField == null) {
			// Only a missing profiler field marks the layer broken at this stage.
			fail("fpsPieProfiler not found on Minecraft");
		}
	}

	/** Calls {@code Minecraft.getDebugOverlay()} on the live game; null when unreachable. */
	private static Object debugOverlay() {
		if (debugOverlayMethod == null) return null;
		try {
			return debugOverlayMethod.invoke(Minecraft.getInstance());
		} catch (final ReflectiveOperationException | RuntimeException ignored) {
			return null;
		}
	}

	private static void fail(final String reason) {
		broken = true;
		failureReason = reason;
	}

	// --- reflection helpers (all candidate-list based, superclass-aware) ---

	private static Field findField(final Class<?> owner, final String[] names) {
		for (final String name : names) {
			Class<?> c = owner;
			// Each name is tried on the whole superclass chain before the next name, so earlier
			// candidates win.
			while (c != null && c != Object.class) {
				try {
					final Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f;
				} catch (final NoSuchFieldException ignored) {
					c = c.getSuperclass();
				} catch (final RuntimeException e) {
					// setAccessible was refused: give up.
					return null;
				}
			}
		}
		return null;
	}

	private static Method findMethod(final Class<?> owner, final String[] names) {
		return findMethod(owner, names, new Class[0]);
	}

	// Besides the superclass chain, every implemented interface is searched too.
	private static Method findMethod(final Class<?> owner, final String[] names, final Class<?>... params) {
		for (final String name : names) {
			Class<?> c = owner;
			while (c != null && c != Object.class) {
				try {
					// This lookup doesn't make the method accessible; callers call setAccessible
					// themselves.
					return c.getDeclaredMethod(name, params);
				} catch (final NoSuchMethodException ignored) {
					c = c.getSuperclass();
				}
			}
			// Interfaces are searched only after the class chain has failed for this name.
			for (final Class<?> iface : allInterfaces(owner)) {
				try {
					return iface.getDeclaredMethod(name, params);
				} catch (final NoSuchMethodException ignored) {
					// next candidate
				}
			}
		}
		return null;
	}

	private static List<Class<?>> allInterfaces(final Class<?> owner) {
		final List<Class<?>> out = new ArrayList<>();
		for (Class<?> c = owner; c != null && c != Object.class; c = c.getSuperclass()) {
			collectInterfaces(c, out);
		}
		return out;
	}

	private static void collectInterfaces(final Class<?> c, final List<Class<?>> out) {
		for (final Class<?> iface : c.getInterfaces()) {
			// The contains check skips interfaces already collected, so a shared super-interface
			// is added and walked only once.
			if (!out.contains(iface)) {
				out.add(iface);
				collectInterfaces(iface, out); // super-interfaces too
			}
		}
	}

	private static Object readObject(final Object target, final String[] names, final Object fallback) {
		// The field is looked up again for every entry; nothing is cached here.
		final Field f = findField(target.getClass(), names);
		if (f == null) return fallback;
		try {
			final Object v = f.get(target);
			// A null field value also gives the fallback.
			return v == null ? fallback : v;
		} catch (final IllegalAccessException e) {
			return fallback;
		}
	}

	private static double readDouble(final Object target, final String[] names) {
		final Object v = readObject(target, names, 0.0D);
		return v instanceof Number n ? n.doubleValue() : 0.0D;
	}

	private McCompat() {
	}
}
