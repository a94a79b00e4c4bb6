// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexBuffer: keeps the uploaded batch and records each draw.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public class VertexBuffer {
    private static VertexBuffer bound;
    private MeshData mesh;

    public enum Usage {
        STATIC, DYNAMIC
    }

    public VertexBuffer(Usage usage) {
    }

    public void bind() {
        bound = this;
    }

    public static void unbind() {
        bound = null;
    }

    public void upload(MeshData mesh) {
        checkBound();
        this.mesh = mesh;
    }

    public void drawWithShader(Matrix4f viewMatrix, Matrix4f projectionMatrix, ShaderInstance shader) {
        checkBound();
        if (mesh != null) RenderSystem.record(mesh, shader);
    }

    // As with GL, a buffer must be bound to take data or draw.
    private void checkBound() {
        if (bound != this) throw new IllegalStateException("Vertex buffer is not bound");
    }
}
