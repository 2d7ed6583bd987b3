// Stand-in for Minecraft's profile results: the time of each section path in one window.
package net.minecraft.util.profiling;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class ProfileResults {
	private final Map<String, Long> times;

	ProfileResults(Map<String, Long> times) {
		this.times = Map.copyOf(times);
	}

	/**
	 * The section itself, then its direct children, largest first; time the section spent outside
	 * its children is a child named "unspecified". An unknown path gives an empty list.
	 */
	public List<ResultField> getTimes(String path) {
		Long total = times.get(path);
		if (total == null) return List.of();
		String prefix = path + ContinuousProfiler.SEPARATOR;
		long root = times.getOrDefault(path.split(ContinuousProfiler.SEPARATOR)[0], total);
		List<ResultField> out = new ArrayList<>();
		long childTotal = 0;
		for (Map.Entry<String, Long> e : times.entrySet()) {
			String rest = e.getKey().startsWith(prefix) ? e.getKey().substring(prefix.length()) : null;
			if (rest == null || rest.contains(ContinuousProfiler.SEPARATOR)) continue;
			out.add(new ResultField(rest, percent(e.getValue(), total), percent(e.getValue(), root)));
			childTotal += e.getValue();
		}
		if (total > childTotal) {
			out.add(new ResultField("unspecified", percent(total - childTotal, total), percent(total - childTotal, root)));
		}
		out.sort(Comparator.comparingDouble((ResultField f) -> f.percentage).reversed());
		out.add(0, new ResultField(path.substring(path.lastIndexOf(ContinuousProfiler.SEPARATOR) + 1), 100, percent(total, root)));
		return out;
	}

	private static double percent(long part, long whole) {
		return whole <= 0 ? 0 : 100.0 * part / whole;
	}
}
