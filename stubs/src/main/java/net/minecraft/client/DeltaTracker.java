// Stand-in for Minecraft's frame timing, only handed to HUD elements.
package net.minecraft.client;

public interface DeltaTracker {
	DeltaTracker ZERO = new DeltaTracker() {
	};
}
