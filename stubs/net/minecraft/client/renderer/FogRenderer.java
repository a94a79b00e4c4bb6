// Stand-in for Minecraft's net.minecraft.client.renderer.FogRenderer: only a target for the mod's mixins here.
package net.minecraft.client.renderer;

public class FogRenderer {
}
