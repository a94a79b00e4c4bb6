// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder: collects vertices of one batch in memory.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<MeshData.Vertex> vertices = new ArrayList<>();

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    public BufferBuilder addVertex(float x, float y, float z) {
        vertices.add(new MeshData.Vertex(x, y, z, 1, 1, 1, 1, 0, 0));
        return this;
    }

    public BufferBuilder addVertex(Vector3f pos) {
        return addVertex(pos.x, pos.y, pos.z);
    }

    /** The position is transformed by the matrix, as the game does before it stores it. */
    public BufferBuilder addVertex(Matrix4f matrix, float x, float y, float z) {
        return addVertex(matrix.transformPosition(x, y, z, new Vector3f()));
    }

    public BufferBuilder setColor(float r, float g, float b, float a) {
        MeshData.Vertex v = vertices.remove(vertices.size() - 1);
        vertices.add(new MeshData.Vertex(v.x(), v.y(), v.z(), r, g, b, a, v.u(), v.v()));
        return this;
    }

    /** An ARGB colour packed in an int. */
    public BufferBuilder setColor(int argb) {
        return setColor((argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f, (argb >>> 24) / 255f);
    }

    public BufferBuilder setUv(float u, float v) {
        MeshData.Vertex w = vertices.remove(vertices.size() - 1);
        vertices.add(new MeshData.Vertex(w.x(), w.y(), w.z(), w.r(), w.g(), w.b(), w.a(), u, v));
        return this;
    }

    /** @return The batch, or null when no vertex was added */
    public MeshData build() {
        return vertices.isEmpty() ? null : new MeshData(mode, format, vertices);
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
