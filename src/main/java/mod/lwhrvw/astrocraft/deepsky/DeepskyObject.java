package mod.lwhrvw.astrocraft.deepsky;

import com.google.gson.annotations.JsonAdapter;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.Collections;
import java.util.Iterator;

import mod.lwhrvw.astrocraft.StarRenderer;
import mod.lwhrvw.astrocraft.utils.ColorUtils;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Abstract super-class for all deepsky objects, such as star files, skyboxes, clusters and nebulae.
 *
 * The object's rotation is first applied around the X-axis in the equatorial frame (right ascension),
 * then rotated north or south about the Z-axis (declination), then finally rotated about the Y-axis (orientation).
 *
 * Deepsky objects are read from JSON, and values are extracted to the fields below. Implementations
 * and additional fields are in the inheriting classes.
 */
public abstract class DeepskyObject implements Iterable<StarRenderer.Star> {

    public String id;
    public String type;
    public double magnitude;
    @JsonAdapter(DSOLoader.RADeserializer.class)
    public double right_ascension;         // Serialized sexagesimal hours
    @JsonAdapter(DSOLoader.AngleDeserializer.class)
    public double declination;             // Serialized sexagesimal degrees
    @JsonAdapter(DSOLoader.AngleDeserializer.class)
    public double orientation;
    /**
     * A value of 0 cannot be kept; process replaces it with 12. Negative values are kept.
     */
    public double populatefrom = 0.0D;     // Magnitude from which member stars are generated; 0 means default
    @JsonAdapter(ResourceLocation.Serializer.class)
    public ResourceLocation texture = null;    // Automatic if null

    public Vector3f starPos;

    /**
     * Prepare this object after loading. populatefrom will be set to the default 12.0
     * if it was never received from JSON.
     * This method may be overridden in the subclass; returning false will skip the object.
     */
    public boolean process(ResourceManager manager) {
        // Computed once, so a later change to right_ascension or declination needs process again.
        starPos = StarRenderer.getPosition(right_ascension, declination);

        if (populatefrom == 0.0D) {
            populatefrom = 12.0D;
        }
        if (texture == null) {
            texture = getDefaultTexture();
        }
        return true;
    }

    /**
     * Get a matrix with relative rotation for this deepsky object.
     * See initial class comment regarding the rotation steps.
     */
    private static Matrix4f genMatrix(Matrix4f equatorial, double rightAscension, double declination, double orientation) {
        // Copied because JOML rotate changes the matrix in place.
        Matrix4f mat = new Matrix4f(equatorial);
        // Rotate to the right ascension
        mat.rotate(Axis.XP.rotationDegrees((float)(180.0D - rightAscension)));
        // Declination pushes an object north or south relative to the equator
        mat.rotate(Axis.ZN.rotationDegrees((float) declination));
        // Spin the object about its own axis
        mat.rotate(Axis.YN.rotationDegrees((float) orientation));
        return mat;
    }

    /**
     * Shortcut using this object's own right ascension, declination and orientation.
     */
    protected Matrix4f genMatrix(Matrix4f equatorial) {
        return genMatrix(equatorial, right_ascension, declination, orientation);
    }

    /**
     * Set up rendering common to all deep sky objects: enable blending, bind the texture,
     * and set the shader color to the object's color scaled by its surface brightness.
     */
    protected void setupRender(double scale, double bonus) {
        // texture is filled in by process, so process must run before render.
        RenderUtils.useBlend(true, false);
        // Setup color and shader for this texture
        RenderUtils.setShaderTextureWithName(texture);
        // Surface brightness falls as the apparent area grows
        float b = DeepskyManager.useTextureBrightness(magnitude + bonus, getArea() * scale * scale);
        // Copied so mul does not change the vector getColor returns, which may be the shared
        // ColorUtils.WHITE.
        Vector3f color = new Vector3f(getColor()).mul(StarRenderer.baseStarColor).mul(b);
        RenderSystem.setShaderColor(color.x, color.y, color.z, 1.0F);
    }

    protected ResourceLocation getDefaultTexture() {
        return ResourceLocation.fromNamespaceAndPath("astrocraft", "placeholder");
    }

    /**
     * @return The effective area of this object. This is ideally the solid angle, but any value
     * that can be interpreted as a rough angular area is sufficient. The value is
     * expressed in square-degrees.
     */
    public abstract double getArea();

    /**
     * Render this object.
     * @param matrix The Matrix4f view used in this render step
     */
    public abstract void render(Matrix4f matrix, float scale, double bonus);

    /**
     * @return The color of this object.
     */
    public Vector3f getColor() {
        // Shared constant; callers must not change it.
        return ColorUtils.WHITE;
    }

    /**
     * @return The star that represents this object.
     */
    public StarRenderer.Star renderAsStar() {
        return new StarRenderer.Star(starPos, getColor(), (float)(magnitude), 0.0F);
    }

    /**
     * @return An iterator of all stars that are part of this object. These are represented by individual points added to StarRenderer data.
     */
    @Override
    public Iterator<StarRenderer.Star> iterator() {
        return Collections.emptyIterator();
    }
}
