package mod.lwhrvw.astrocraft.utils;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class RenderUtils {

    // Begins a new batch from the Tesselator; the passed buffer builder is ignored.
    public static BufferBuilder setupBuffer(BufferBuilder lastBuffer, VertexFormat.Mode drawMode, VertexFormat format) {
        return Tesselator.getInstance().begin(drawMode, format);
    }

    // Batch start routine for default scenarios.
    public static BufferBuilder setupBuffer(VertexFormat.Mode drawMode, VertexFormat format) {
        return setupBuffer(null, drawMode, format);
    }

    // Advancing the active vertex needs no explicit call here, so this does nothing.
    public static void nextVertex(BufferBuilder bufferBuilder) {
    }

    public static double getStarBrightness() {
        Minecraft client = Minecraft.getInstance();
        // Requires a loaded level; outside a world client.level is null and this throws.
        return client.level.getStarBrightness(0.0f);
    }

    /**
     * Additive colour blend. An obscurable draw is weighted by the destination alpha, so an
     * earlier opaque draw, which zeroes destination alpha, hides it. An invisible draw adds no
     * colour but still updates alpha.
     */
    public static void useBlend(boolean obscurable, boolean opaque, boolean visible) {
        GlStateManager.SourceFactor colorSrc = visible ? (obscurable ? GlStateManager.SourceFactor.DST_ALPHA : GlStateManager.SourceFactor.SRC_ALPHA) : GlStateManager.SourceFactor.ZERO;
        GlStateManager.DestFactor colorDst = GlStateManager.DestFactor.ONE;
        GlStateManager.SourceFactor alphaSrc = GlStateManager.SourceFactor.ZERO;
        // Opaque writes zero into destination alpha; otherwise the existing alpha is kept.
        GlStateManager.DestFactor alphaDst = opaque ? GlStateManager.DestFactor.ZERO : GlStateManager.DestFactor.ONE;
        RenderSystem.blendFuncSeparate(colorSrc, colorDst, alphaSrc, alphaDst);
    }

    public static void useBlend(boolean obscurable, boolean opaque) {
        useBlend(obscurable, opaque, true);
    }

    public static class BufferHelper {

        /**
         * Bounds are in units of DEPTH; the four-argument constructor takes them in x0, z0, x1, z1
         * order.
         */
        private float x0, x1, z0, z1;
        private boolean useTexture = false;
        private float u0 = 0, v0 = 0, u1 = 1, v1 = 1;

        // Create a buffer polygon with exterior boundaries set by four x/z values
        public BufferHelper(float x0, float z0, float x1, float z1) {
            this.x0 = x0;
            this.z0 = z0;
            this.x1 = x1;
            this.z1 = z1;
        }

        // Create a buffer rectangle centered on the origin with the given half-width and half-height
        public BufferHelper(float rwidth, float rheight) {
            // Half-width maps to x and half-height to z.
            this(-rwidth, -rheight, rwidth, rheight);
        }

        // Create a buffer square with a given radius
        public BufferHelper(float radius) {
            this(radius, radius);
        }

        // Set the texture flag
        public BufferHelper texture() {
            this.useTexture = true;
            return this;
        }

        // Set the texture flag and the texture coordinates (defaults to full texture map)
        public BufferHelper texture(float u0, float v0, float u1, float v1) {
            this.texture();
            this.u0 = u0;
            this.v0 = v0;
            this.u1 = u1;
            this.v1 = v1;
            return this;
        }

        // Generate vertices for the buffer.
        private void genVertices(BufferBuilder bb, Matrix4f matrix) {
            final float DEPTH = 100.0f;
            // Quad lies flat at y = -100, with x and z scaled by 100; radius 0.5 spans -50..50. U
            // runs along z and v along x, so the texture is turned relative to the x/z bounds.
            bb.addVertex(matrix, x0 * DEPTH, -DEPTH, z1 * DEPTH).setUv(u0, v0);
            bb.addVertex(matrix, x1 * DEPTH, -DEPTH, z1 * DEPTH).setUv(u0, v1);
            bb.addVertex(matrix, x1 * DEPTH, -DEPTH, z0 * DEPTH).setUv(u1, v1);
            bb.addVertex(matrix, x0 * DEPTH, -DEPTH, z0 * DEPTH).setUv(u1, v0);
        }

        // Create the MeshData objest with the buffer, but don't draw it yet.
        public MeshData build(Matrix4f matrix) {
            // Texture coordinates are only kept in the mesh when texture() was called.
            VertexFormat format = this.useTexture ? DefaultVertexFormat.POSITION_TEX : DefaultVertexFormat.POSITION;
            BufferBuilder bb = RenderUtils.setupBuffer(VertexFormat.Mode.QUADS, format);
            this.genVertices(bb, matrix);
            // Four vertices are always added, so the batch is never empty here.
            return bb.buildOrThrow();
        }

        // Build the buffer and draw it.
        public void draw(Matrix4f matrix) {
            BufferUploader.drawWithShader(build(matrix));
        }
    }

    // Shader suppliers

    public static Supplier<ShaderInstance> getPositionProgram() {
        // Method references defer the lookup, so each get() returns the renderer's current shader.
        return GameRenderer::getPositionShader;
    }

    public static Supplier<ShaderInstance> getPositionColorProgram() {
        return GameRenderer::getPositionColorShader;
    }

    public static Supplier<ShaderInstance> getPositionTexProgram() {
        return GameRenderer::getPositionTexShader;
    }

    public static Supplier<ShaderInstance> getPositionTexColorProgram() {
        return GameRenderer::getPositionTexColorShader;
    }

    // VBO Usage
    public static VertexBuffer.Usage getStaticUsage() {
        return VertexBuffer.Usage.STATIC;
    }

    public static VertexBuffer.Usage getDynamicUsage() {
        return VertexBuffer.Usage.DYNAMIC;
    }

    // Texture Shader
    public static void setShaderTexture(ResourceLocation texture) {
        RenderSystem.setShaderTexture(0, texture);
    }
    public static void setShaderTextureWithName(ResourceLocation textureName) {
        // "sun" in a namespace becomes "textures/sun.png" in that same namespace.
        setShaderTexture(textureName.withPrefix("textures/").withSuffix(".png"));
    }

    // Color Buffer (16384 = GL_COLOR_BUFFER_BIT)
    public static void clearColorBuffer() {
        RenderSystem.clear(16384, Minecraft.ON_OSX);
    }

    // Depth Buffer (256 = GL_DEPTH_BUFFER_BIT)
    public static void clearDepthBuffer() {
        RenderSystem.clear(256, Minecraft.ON_OSX);
    }
}
