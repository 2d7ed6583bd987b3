// Stand-in for one entry of Minecraft's profile results.
package net.minecraft.util.profiling;

public final class ResultField {
	public final String name;
	/** Share of the section read, 0 to 100. */
	public final double percentage;
	/** Share of the root, 0 to 100. */
	public final double globalPercentage;

	public ResultField(String name, double percentage, double globalPercentage) {
		this.name = name;
		this.percentage = percentage;
		this.globalPercentage = globalPercentage;
	}
}
