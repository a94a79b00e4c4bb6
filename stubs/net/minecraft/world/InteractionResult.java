// Stand-in for Minecraft's net.minecraft.world.InteractionResult: the outcome a config save listener returns.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS
}
