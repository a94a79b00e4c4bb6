// Stand-in for Minecraft's com.mojang.blaze3d.vertex.MeshData: a finished batch of vertices, kept readable
// instead of packed for the GPU.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class MeshData {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<Vertex> vertices;

    /** A vertex as the batch received it: position after its matrix, colour, texture coordinates. */
    public record Vertex(float x, float y, float z, float r, float g, float b, float a, float u, float v) {
    }

    MeshData(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {
        this.mode = mode;
        this.format = format;
        this.vertices = List.copyOf(vertices);
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }

    public List<Vertex> vertices() {
        return vertices;
    }

    public int vertexCount() {
        return vertices.size();
    }
}
