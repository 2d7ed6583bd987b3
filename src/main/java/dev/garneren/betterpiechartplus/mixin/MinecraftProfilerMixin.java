/*
 * Forces the boolean first argument of constructProfiler in run and runTick to true whenever
 * ProfilerGate.wantsData() is true, not only when renderFpsPie is.
 */
package dev.garneren.betterpiechartplus.mixin;

import dev.garneren.betterpiechartplus.core.ProfilerGate;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(Minecraft.class)
public class MinecraftProfilerMixin {

    /**
     * With require = 1, the mixin fails to apply unless this call is matched at least once.
     */
    @ModifyArg(
            method = {"run", "runTick"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;constructProfiler"),
            index = 0,
            require = 1
    )
    private boolean betterpiechartplus$collectWithoutDrawing(boolean renderFpsPie) {
        return renderFpsPie || ProfilerGate.wantsData();
    }
}
