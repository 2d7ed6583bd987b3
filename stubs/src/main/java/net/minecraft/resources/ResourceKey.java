// Stand-in for Minecraft's ResourceKey: only the identifier it names.
package net.minecraft.resources;

public record ResourceKey(Identifier identifier) {
}
