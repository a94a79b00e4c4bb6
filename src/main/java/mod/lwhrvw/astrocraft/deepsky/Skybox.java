package mod.lwhrvw.astrocraft.deepsky;

import com.google.gson.annotations.JsonAdapter;
import com.mojang.math.Axis;

import mod.lwhrvw.astrocraft.SpyglassManager;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * A skybox is a background texture applied to a full sphere of the sky.
 * The texture isn't rendered as a single large texture, but rather six
 * square textures. Additionally, a separate set of
 * textures can be used when rendered in the spyglass view.
 */
public class Skybox extends DeepskyObject {

    public Textures textures;
    /**
     * Optional. When null, the main textures are used even in the spyglass.
     */
    public Textures spyglass;

    public class Textures {
        @JsonAdapter(ResourceLocation.Serializer.class) public ResourceLocation pz;
        @JsonAdapter(ResourceLocation.Serializer.class) public ResourceLocation nz;
        @JsonAdapter(ResourceLocation.Serializer.class) public ResourceLocation py;
        @JsonAdapter(ResourceLocation.Serializer.class) public ResourceLocation ny;
        @JsonAdapter(ResourceLocation.Serializer.class) public ResourceLocation px;
        @JsonAdapter(ResourceLocation.Serializer.class) public ResourceLocation nx;
    }

    /**
     * @return The effective area of this object. This is ideally the solid angle, but any value
     * that can be interpreted as a rough angular area is sufficient. Skyboxes are fixed to a sphere.
     */
    @Override
    public double getArea() {
        // 360 x 180 = 64800 square degrees, the full RA/dec rectangle.
        return 64800.0D;
    }

    /**
     * Render the skybox faces with the matrix that aligns them with equatorial coordinates.
     * Blend is enabled during this sequence.
     * For each face, set up the shader texture as well as the transformation for the face.
     * @param matrix The matrix that transforms from Earth-centered equatorial coordinates to view space
     */
    @Override
    public void render(Matrix4f matrix, float scale, double bonus) {

        // Sets the blend and the shader color shared by all six faces. Each face then binds its
        // own texture.
        setupRender(scale, bonus);

        // Built once and reused for every face.
        RenderUtils.BufferHelper bufferHelper = new RenderUtils.BufferHelper(1.0F, 1.0F).texture();
        Textures textureSet = SpyglassManager.isInUse() && spyglass != null ? spyglass : textures;

        // Each face draws from a fresh copy of base because rotate changes the matrix in place.
        Matrix4f base = genMatrix(matrix);

        // The +Z face uses base unrotated. The others are turned 90 degrees about Z or X, and -Z
        // is turned 180 degrees about X.
        RenderUtils.setShaderTextureWithName(textureSet.pz);
        bufferHelper.draw(new Matrix4f(base));

        RenderUtils.setShaderTextureWithName(textureSet.py);
        bufferHelper.draw(new Matrix4f(base).rotate(Axis.ZN.rotationDegrees(90.0F)));

        RenderUtils.setShaderTextureWithName(textureSet.px);
        bufferHelper.draw(new Matrix4f(base).rotate(Axis.XP.rotationDegrees(90.0F)));

        RenderUtils.setShaderTextureWithName(textureSet.nz);
        bufferHelper.draw(new Matrix4f(base).rotate(Axis.XP.rotationDegrees(180.0F)));

        RenderUtils.setShaderTextureWithName(textureSet.ny);
        bufferHelper.draw(new Matrix4f(base).rotate(Axis.ZP.rotationDegrees(90.0F)));

        RenderUtils.setShaderTextureWithName(textureSet.nx);
        bufferHelper.draw(new Matrix4f(base).rotate(Axis.XN.rotationDegrees(90.0F)));
    }
}
