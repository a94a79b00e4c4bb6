// Stand-in for Minecraft's net.minecraft.client.MouseHandler: only a target for the mod's mixin here.
package net.minecraft.client;

public class MouseHandler {
}
