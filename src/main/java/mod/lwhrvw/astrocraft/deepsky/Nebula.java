package mod.lwhrvw.astrocraft.deepsky;

import com.google.gson.annotations.JsonAdapter;

import mod.lwhrvw.astrocraft.utils.RenderUtils;

import org.joml.Matrix4f;

/**
 * A nebula or any other extended object: a textured square patch of the sky, without member
 * stars. Every unrecognised DSO type is read as one.
 */
public class Nebula extends DeepskyObject {
    @JsonAdapter(DSOLoader.AngleDeserializer.class)
    public double size;      // Angular width of the patch

    /**
     * @return The effective area of this object: the square of its angular width.
     */
    @Override
    public double getArea() {
        return size * size;
    }

    /**
     * Draw the texture as a square of the object's angular width, with its surface brightness.
     * @param matrix The matrix that transforms from Earth-centered equatorial coordinates to view space
     */
    @Override
    public void render(Matrix4f matrix, float scale, double bonus) {

        setupRender(scale, bonus);

        // Half the width, in radians, is the half-width of the quad in units of DEPTH.
        float r = 0.5F * (float)size;
        new RenderUtils.BufferHelper(0.017453292F * r).texture().draw(genMatrix(matrix));
    }
}
