// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferUploader: a draw is recorded, not sent to a GPU.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public class BufferUploader {
    /** Draws the batch with the current shader, texture and shader colour. */
    public static void drawWithShader(MeshData mesh) {
        RenderSystem.record(mesh, RenderSystem.getShader());
    }
}
