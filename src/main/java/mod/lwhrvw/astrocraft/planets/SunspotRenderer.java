package mod.lwhrvw.astrocraft.planets;

import java.util.ArrayList;
import java.util.Random;

import mod.lwhrvw.astrocraft.SpyglassManager;
import mod.lwhrvw.astrocraft.StarRenderer;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Renders sunspots
 */
public class SunspotRenderer {
    /**
     * Float copy of pi, so the trig below stays in float with Mth.
     */
    private static final float PI = 3.1415927F;

    /**
     * Each active region can provide multiple sunspots, all of which share the region's latitude and longitude,
     * but which have varied sizes and positions on that region.
     */
    public abstract class ActiveRegion {
        /**
         * An individual sunspot, consisting of a size and a position (x,y) relative to the center of the region
         * in which it occurs.
         */
        public class Sunspot {
            private float size;
            private float x;
            private float y;

            public Sunspot(float s, float x, float y) {
                this.size = s;
                this.x = x;
                this.y = y;
            }

            /**
             * Draws one spot for the region state at normalized cycle time t on a disc of radius
             * r. Nothing is drawn when the scaled size is negative or too narrow for the current
             * zoom and resolution.
             */
            public void render(Matrix4f matrix, float r, float t) {
                float s = getIntensity(t);                                     // Modifier for spot size
                // Java's % keeps the sign, so the result lies in (-360, 360) rather than [0, 360).
                float longitude = (getLongitude(t) + x * s) % 360.0f;     // Longitude on sun
                float regionLat = getLatitude(t);
                // The y offset is flipped with the region's hemisphere, so it points the same way
                // relative to the equator in both. getLatitude always has magnitude at least 5, so
                // signum is never zero.
                float latitude = regionLat + y * s * Math.signum(regionLat);   // Latitude on sun
                float size = this.size * s;

                // The product of size and intensity is negative when getIntensity is below zero
                // and the stored size is positive, so such spots stay hidden.
                if (size < 0.0f)
                    return;

                // Converts the angular size in degrees to an arc length, narrowed by the cosine
                // toward the limb. For example, size 1.5 and r 1 at longitude 0 gives about 0.026.
                float width = (size / 180) * PI * r * Mth.cos(longitude / 180 * PI);
                float height = (size / 180) * PI * r * Mth.cos(latitude / 180 * PI);

                // Don't render sunspots that are too small to see clearly.
                if (width * SpyglassManager.getZoom() < StarRenderer.getResolution() / 180.0 * PI)
                    return;

                double u = r * Mth.sin(longitude / 180.0f * PI);
                double v = r * Mth.sin(latitude / 180.0f * PI);

                // Copies the matrix so the rotations do not alter the caller's matrix for the next
                // spot.
                Matrix4f center = new Matrix4f(matrix).rotateZ((float) v).rotateX((float) u);

                (new RenderUtils.BufferHelper(height, width)).texture().draw(center);
            }
        }

        private float initialLongitude;
        private boolean hemisphere;
        private float haleOffset;
        /**
         * Parallel to amplitudeTerms: index i of each list forms one cosine term.
         */
        private ArrayList<Float> periodTerms = new ArrayList<>();
        private ArrayList<Float> amplitudeTerms = new ArrayList<>();

        /**
         * All draws come from the renderer's shared random, so the region parameters depend on the
         * seed and on the order in which regions are built.
         */
        public ActiveRegion() {
            // Initialize random parameters
            initialLongitude = 360.0f * random.nextFloat();
            hemisphere = random.nextBoolean();
            haleOffset = (float) random.nextGaussian(0.0, 0.2);  // Shift the sunspot cycle by a random amount

            // The controlling term has a period of half the Hale cycle
            float period = 0.5F;

            // Amplitude still available to the smaller terms
            float amplitudeLeft = 0.5F;
            periodTerms.add(period);
            amplitudeTerms.add(0.5F);

            // Each period is a random fraction of the previous one, so periods shrink. The
            // amplitudes split the remaining 0.5, so all terms together sum to below 1.0.
            for(int i = 0; i < 10; ++i) {
                period *= random.nextFloat();
                float amplitude = amplitudeLeft * random.nextFloat();
                amplitudeLeft -= amplitude;
                periodTerms.add(period);
                amplitudeTerms.add(amplitude);
            }
        }

        /**
         * Returns -0.2 minus the sum of the cosine terms, always between -1.2 and 0.8. For the
         * first term alone at t 0.25: -0.2 + 0.5 = 0.3. Negative results hide every spot in the
         * region.
         */
        public float getIntensity(float t) {
            float total = -0.2f;

            // A_0 = 0.5, k_0 = 1/2
            for(int i = 0; i < periodTerms.size(); ++i)
                total -= amplitudeTerms.get(i) * Mth.cos(2.0f * PI * t / periodTerms.get(i));

            return total;
        }

        public float getLatitude(float t) {
            // The +10 keeps the dividend positive while t + haleOffset stays above -5, so
            // cycleTime lies in [0, 1) and advances twice per cycle.
            float cycleTime = (2.0f * (t + haleOffset) + 10.0f) % 1.0f;
            float cycleCosine = Mth.cos(PI / 2 * cycleTime);
            // The comparison binds before ^, so the hemisphere flag inverts the sign that changes
            // every half cycle.
            float signValue = (t + haleOffset) % 1.0f < 0.5f ^ this.hemisphere ? 1.0f : -1.0f;
            // Latitude moves from 35 toward 5 degrees over each half cycle. For example, cycleTime
            // 0.5 gives 5 + 30 * 0.5 = 20.
            return (5.0f + 30.0f * cycleCosine * cycleCosine) * signValue;
        }

        /**
         * @param t Normalized Hale cycle time, 0 to 1.
         */
        public float getLongitude(float t) {
            t += haleOffset;
            float CYCLE_DAYS = 4017.75F;
            float ROT_DAYS_5 = 14.695F;
            float ROT_DAYS_35 = 13.733F;
            float cycleTime = 2.0f * t % 1.0f;
            // The period blends from ROT_DAYS_35 at fraction 0 to ROT_DAYS_5 at fraction 1.
            float period = ROT_DAYS_5 * cycleTime + ROT_DAYS_35 * (1.0f - cycleTime);
            // Rotations elapsed times 360, left unwrapped. At fraction 0.5: 2008.875 / 14.214 is
            // about 141.3 turns. render wraps it with % 360.
            return initialLongitude + 360.0f * cycleTime * CYCLE_DAYS / period;
        }

        /**
         * Generates a Gaussian spread of sunspots given a mean, standard deviation(s), and upper bound on size.
         * The exact parameter meanings will depend on the region type, but mainly they are used to define where
         * the sunspots will appear on the region.
         */
        public Sunspot genRandomSunspot(float maxSize, float centerX, float centerY, float xstdev, float ystdev) {
            // The size is uniform in [0, maxSize). The offsets are Gaussian around the given
            // center.
            float size = maxSize * random.nextFloat();
            float x = (float) random.nextGaussian(centerX, xstdev);
            float y = (float) random.nextGaussian(centerY, ystdev);
            return new Sunspot(size, x, y);
        }

        /**
         * Returns the individual sunspots that are in this region.
         */
        public abstract Iterable<Sunspot> getSunspots();
    }

    /**
     * Creates a single large sunspot
     */
    public ActiveRegion genAlpha() {
        return new ActiveRegion() {
            @Override
            public Iterable<Sunspot> getSunspots() {
                // Each call builds a new list from fresh draws on the shared random.
                ArrayList<Sunspot> sunspots = new ArrayList<>();
                sunspots.add(new Sunspot((float) random.nextGaussian(1.5, 0.25), 0.0f, 0.0f));

                for (int i = 0; i < 5; ++i)
                    sunspots.add(genRandomSunspot(0.5f, 0.0f, 0.0f, 1.5f, 1.5f));

                return sunspots;
            }
        };
    }

    /**
     * Creates two groups of sunspots
     */
    public ActiveRegion genBeta() {
        return new ActiveRegion() {
            @Override
            public Iterable<Sunspot> getSunspots() {
                ArrayList<Sunspot> sunspots = new ArrayList<>();
                sunspots.add(new Sunspot((float) random.nextGaussian(1.0, 0.2), -2.0f, 1.0f));
                sunspots.add(new Sunspot((float) random.nextGaussian(1.0, 0.2), 2.0f, -1.0f));

                for (int i = 0; i < 5; ++i) {
                    sunspots.add(genRandomSunspot(0.5f, -3.0f, 1.0f, 2.5f, 1.0f));
                    sunspots.add(genRandomSunspot(0.5f, 3.0f, -1.0f, 2.5f, 1.0f));
                }

                return sunspots;
            }
        };
    }

    /**
     * Creates two large groups of sunspots
     */
    public ActiveRegion genGamma() {
        return new ActiveRegion() {
            @Override
            public Iterable<Sunspot> getSunspots() {
                ArrayList<Sunspot> sunspots = new ArrayList<>();
                sunspots.add(new Sunspot((float) random.nextGaussian(1.5, 0.3), -2.0f, 1.0f));
                sunspots.add(new Sunspot((float) random.nextGaussian(1.5, 0.3), 2.0f, -1.0f));

                for (int i = 0; i < 25; ++i)
                    sunspots.add(genRandomSunspot(1.0f, 0.0f, 0.0f, 4.0f, 1.5f));

                return sunspots;
            }
        };
    }

    /**
     * Creates a huge group of sunspots
     */
    public ActiveRegion genDelta() {
        return new ActiveRegion() {
            @Override
            public Iterable<Sunspot> getSunspots() {
                ArrayList<Sunspot> sunspots = new ArrayList<>();
                sunspots.add(new Sunspot((float) random.nextGaussian(2.5, 1.0), 0.0f, 0.0f));

                for (int i = 0; i < 35; ++i)
                    sunspots.add(genRandomSunspot(1.5f, 0.0f, 0.0f, 5.0f, 2.5f));

                return sunspots;
            }
        };
    }

    /**
     * Shared by the constructor, every region and every getSunspots call, so the order of draws
     * decides all values.
     */
    private Random random;
    private ArrayList<ActiveRegion> activeRegions = new ArrayList<>();

    /**
     * Initialize all the active regions.
     */
    public SunspotRenderer(long seed) {
        random = new Random(seed);

        // Initialize sunspots
        for (int i = 0; i < 12; ++i)
            activeRegions.add(genAlpha());

        for (int i = 0; i < 20; ++i)
            activeRegions.add(genBeta());

        for (int i = 0; i < 6; ++i)
            activeRegions.add(genGamma());

        for (int i = 0; i < 2; ++i)
            activeRegions.add(genDelta());
    }

    /**
     * Example: a planet time of 33 gives 33 / 22 = 1.5, so t is 0.5.
     */
    public void render(Matrix4f matrix, float radius) {
        // Sunspot cycle is 22 years
        float t = (float) ((PlanetManager.getPlanetTime() / 22) % 1.0);
        RenderUtils.useBlend(true, true, false);

        for (ActiveRegion activeRegion : activeRegions)
            for (ActiveRegion.Sunspot sunspot : activeRegion.getSunspots())
                sunspot.render(matrix, radius, t);
    }
}
