package mod.lwhrvw.astrocraft.deepsky;

import com.google.gson.annotations.JsonAdapter;

import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

import mod.lwhrvw.astrocraft.StarRenderer;
import mod.lwhrvw.astrocraft.utils.ColorUtils;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A globular star cluster.
 */
public class Globular extends DeepskyObject {
    public double bvindex;   // B minus V index (temperature)
    @JsonAdapter(DSOLoader.AngleDeserializer.class)
    public double hmradius;  // Half-mass radius
    private Vector3f color;

    @Override
    public boolean process(ResourceManager manager) {
        // The return value of super.process is ignored, so this always returns true.
        super.process(manager);
        // Color of the cluster from its B-V index
        color = ColorUtils.fromIndex(bvindex);
        return true;
    }

    @Override
    protected ResourceLocation getDefaultTexture() {
        return ResourceLocation.fromNamespaceAndPath("astrocraft", "deepsky/globular");
    }

    /**
     * @return The effective area of this object: a square twice the radius on each side.
     */
    @Override
    public double getArea() {
        // hmradius is in degrees, so the area is in square degrees. Example: 0.05 gives 0.01.
        return 4.0D * hmradius * hmradius;
    }

    @Override
    public Vector3f getColor() {
        return color;
    }

    /**
     * For a globular cluster, simply draw a textured square of requisite brightness and size
     * @param matrix The matrix that transforms from Earth-centered equatorial coordinates to view space
     */
    @Override
    public void render(Matrix4f matrix, float scale, double bonus) {

        setupRender(scale, bonus);

        // Draw the cluster texture
        float r = 4.0F * (float)hmradius;
        new RenderUtils.BufferHelper(0.017453292F * r).texture().draw(genMatrix(matrix));
    }

    /**
     * @return An iterator of all stars that are part of this object. These are represented by individual points added to StarRenderer data.
     */
    @Override
    public Iterator<StarRenderer.Star> iterator() {
        // A negative populatefrom turns off member stars.
        if (populatefrom < 0.0D) {
            return Collections.emptyIterator();
        }
        return new StarGenerator(populatefrom);
    }

    /**
     * The actual iteration routine used to generate the stars of the globular cluster.
     * Radii are drawn as hmradius * sqrt(u / (1 - u)) for uniform u, so half of the stars lie within hmradius.
     */
    private class StarGenerator implements Iterator<StarRenderer.Star> {

        private final double BASE_MAGNITUDE = 4.0D;   // The brightness used to scale globular clusters
        private Random rand;
        private int starIndex;

        public StarGenerator(double brightestMagnitude) {
            // Generate the same stars for a globular star cluster every iteration
            rand = new Random(id.hashCode());
            // Skips the members brighter than populatefrom. Example: populatefrom 12, magnitude 6
            // gives 10^0.8, truncated to 6, whose star has magnitude 12.1. A negative exponent
            // gives 0.
            starIndex = (int)Math.pow(10.0D, 0.4D * (brightestMagnitude - magnitude - BASE_MAGNITUDE));
        }

        @Override
        public boolean hasNext() {
            // Stop after star index 10000
            return starIndex < 10000;
        }

        /**
         * @return The next star of this cluster.
         */
        @Override
        public StarRenderer.Star next() {
            double u = rand.nextDouble();
            double a = 2.0D * Math.PI * rand.nextDouble();
            // u is in [0, 1), and u = 0.5 gives exactly hmradius. Values near 1 give very large
            // radii.
            double radius = hmradius * Math.sqrt(u / (1.0D - u));
            double de = declination + radius * Math.cos(a);
            // Dividing by cos(de) widens the RA offset to keep the angular distance. It grows
            // without bound near the poles.
            double ra = right_ascension + radius * Math.sin(a) / Math.cos(Math.toRadians(de));
            Vector3f pos = StarRenderer.getPosition(ra, de);
            // The absolute Gaussian only adds to bvindex, so no member is bluer than the cluster.
            Vector3f color = ColorUtils.fromIndex(bvindex + Math.abs(rand.nextGaussian() * 0.75D));
            // Index n gets magnitude + 4 + 2.5 log10(n + 1), so each tenfold step in index is 2.5
            // magnitudes fainter.
            double magn = magnitude + 2.5D * Math.log10(starIndex + 1) + BASE_MAGNITUDE;
            ++starIndex;
            return new StarRenderer.Star(pos, color, (float)magn, 0.0F);
        }
    }
}
