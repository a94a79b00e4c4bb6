// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: keeps the render state the mod sets and, in
// place of GL, a list of every draw with that state, so a run can report what was drawn.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.MeshData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    /** One draw call with the state it was made in. */
    public record Draw(MeshData mesh, ShaderInstance shader, ResourceLocation texture, float[] shaderColor) {
    }

    /** Every draw since the list was last cleared. */
    public static final List<Draw> DRAWS = new ArrayList<>();

    private static ShaderInstance shader;
    private static ResourceLocation texture;
    private static float[] shaderColor = {1, 1, 1, 1};

    public static void record(MeshData mesh, ShaderInstance drawShader) {
        DRAWS.add(new Draw(mesh, drawShader, texture, shaderColor.clone()));
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor = new float[] {r, g, b, a};
    }

    public static void setShaderTexture(int unit, ResourceLocation location) {
        texture = location;
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor,
            GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void depthMask(boolean write) {
    }

    public static void clearColor(float r, float g, float b, float a) {
    }

    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {
    }

    public static void clear(int mask, boolean checkError) {
    }
}
