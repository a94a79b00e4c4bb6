/*
 * Reads a JSON array of celestial body entries from a game resource and turns each one into a
 * Body. Gson parses the file, and two custom deserializers look at each object's "type" string to
 * pick the data subclass for the body and for its nested position. Each parsed entry then builds
 * its own Body through genBody, which calls the position's genPositioner. The results are added to
 * a shared list that getBodies returns. Julian dates in the data are converted to years since JD
 * 2451545.0 before being passed on.
 */
package mod.lwhrvw.astrocraft.planets.sources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.planets.Asteroid;
import mod.lwhrvw.astrocraft.planets.Body;
import mod.lwhrvw.astrocraft.planets.Comet;
import mod.lwhrvw.astrocraft.planets.Planet;
import mod.lwhrvw.astrocraft.planets.StarBody;
import mod.lwhrvw.astrocraft.planets.position.Equatorial;
import mod.lwhrvw.astrocraft.planets.position.Orbit;
import mod.lwhrvw.astrocraft.planets.position.Positioner;
import mod.lwhrvw.astrocraft.planets.position.Static;
import mod.lwhrvw.astrocraft.utils.ColorUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Vector3f;

public class JsonLoader implements Source {
    private static class DynamicData {
        /**
         * Type of body, used to pick the data subclass.
         * planet, artificial, asteroid, comet, star, dummy
         */
        public String type;

        /**
         * Identifier for the body within its primary, e.g. brightest
         * The full ID primary.id will be registered in the solar system.
         */
        public String id;

        /**
         * Namespaced system identifier, e.g. mc:sun
         */
        public String primary;

        /**
         * Alternative identifiers
         */
        public String[] aliases = new String[0];

        /**
         * Determine how the body's position will be calculated.
         */
        public PositionData position;

        /**
         * B-V color index, used to determine color automatically.
         */
        public double bvi;

        /**
         * Temperature in K.
         */
        public double temp;

        /**
         * Hex value for color.
         */
        public int hex;
        
        /**
         * Joins primary and id with a dot, so primary "mc:sun" and id "earth" give "mc:sun.earth".
         */
        protected String getFullID() {
            return primary + "." + id;
        }

        /**
         * Color sources are checked in order: a positive hex, then a positive temperature, then
         * the B-V index. Gson leaves missing numeric fields at 0, so an entry with none of the
         * three gets the color for bvi 0.
         */
        protected Vector3f getColor() {
            if (hex > 0)
                return ColorUtils.fromHex(hex);

            if (temp > 0)
                return ColorUtils.fromTemperature(temp);

            return ColorUtils.fromIndex(bvi);
        }
        
        /**
         * The base version, which DummyData uses, ignores color and aliases. Every entry needs a
         * "position" object, because a null position throws here.
         */
        public Body genBody() {
            return new Body(getFullID(), position.genPositioner());
        }
    }

    private static class AsteroidData extends DynamicData {
        /**
         * Absolute magnitude
         */
        public double H;

        /**
         * Magnitude slope
         */
        public double G;

        @Override
        public Body genBody() {
            return new Asteroid(getFullID(), position.genPositioner(), H, G, getColor()).alias(aliases);
        }
    }

    private static class CometData extends DynamicData {
        /**
         * Absolute magnitude
         */
        public double M1;

        /**
         * Magnitude slope
         */
        public double K1;

        @Override
        public Body genBody() {
            return new Comet(getFullID(), position.genPositioner(), M1, K1).alias(aliases);
        }
    }

    public static class PlanetData extends DynamicData {
        /**
         * Diameter in km.
         */
        public double diameter;

        /**
         * Surface reflectivity.
         */
        public double albedo;

        /**
         * Special model to use other than terrestrial.
         */
        public String model;

        @Override
        public Body genBody() {
            // One km is 6.6846E-9 AU, so a 12742 km diameter becomes about 8.52E-5 AU.
            double diamAU = diameter * 6.6846E-9;  // Convert km to AU
            String modelID = model != null ? model : "terrestrial";
            return new Planet(getFullID(), position.genPositioner(), modelID, diamAU, albedo, getColor()).alias(aliases);
        }
    }

    private static class StarData extends DynamicData {
        /**
         * Absolute magnitude
         */
        public double M;

        /**
         * Magnitude offset added to M
         */
        public double B;

        /**
         * Diameter in km
         */
        public double diameter;

        /**
         * Change the way the star's brightness is determined.
         */
        public Variability variability;

        public class Variability {
            /**
             * Type of variability:
             * scatter - random star brightness variations
             * cepheid - pulsating variable (periodic)
             * eclipse - eclipsing binary (periodic)
             */
            public String type = null;

            /**
             * Period of pulsation, eclipsing binary, or periodic part of scatter
             */
            public double period;

            /**
             * Amplitude of brightness variation
             */
            public double amplitude;

            /**
             * Eclipse length
             */
            public double duration;

            /**
             * Secondary eclipse brightness
             */
            public double secondary;

            /**
             * Eclipse starting point (JD)
             */
            public double epoch;
        }

        @Override
        public Body genBody() {
            // B is added straight onto M, and the diameter uses the same km-to-AU factor as
            // planets.
            StarBody star = new StarBody(getFullID(), position.genPositioner(), M + B, diameter * 6.6846E-9, getColor());

            // Variability is applied only when the object and its type are both present; an
            // unrecognised type leaves the star steady.
            if (variability != null && variability.type != null) {
                if (variability.type.equals("scatter")) {
                    // With a period, the amplitude is split evenly: amplitude 0.4 and period 5
                    // give 0.2 periodic and 0.2 random scatter. Without a period, all of it
                    // becomes scatter.
                    if (variability.period > 0.0) {
                        star.setPeriodicVariability(variability.period, variability.amplitude / 2.0);
                        star.setScatter(variability.amplitude / 2.0);
                    } else {
                        star.setScatter(variability.amplitude);
                    }
                } else if (variability.type.equals("cepheid")) {
                    star.setPeriodicVariability(variability.period, variability.amplitude);
                } else if (variability.type.equals("eclipse")) {
                    // The eclipse epoch is a Julian date, so it is converted to years since J2000
                    // before use.
                    star.setPeriodicEclipse(getAstrocraftEpoch(variability.epoch), variability.period, variability.amplitude, variability.duration, variability.secondary);
                }
            }

            star.alias(aliases);
            return star;
        }
    }

    public static class DummyData extends DynamicData {
    }

    public class DynamicDeserializer implements JsonDeserializer<DynamicData> {
        @Override
        public DynamicData deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) {
            // The "type" field is required, because obj.get returns null without it. Deserializing
            // into a concrete subclass does not loop back here, since the adapter is registered
            // for DynamicData.class exactly and not for its subclasses.
            JsonObject obj = json.getAsJsonObject();
            String type = obj.get("type").getAsString();

            switch (type) {
                case "asteroid":
                    return context.deserialize(obj, AsteroidData.class);
                case "comet":
                    return context.deserialize(obj, CometData.class);
                case "planet":
                // "planet" and "artificial" share PlanetData, so both become Planet bodies.
                case "artificial":
                    return context.deserialize(obj, PlanetData.class);
                case "star":
                    return context.deserialize(obj, StarData.class);
                case "dummy":
                    return context.deserialize(obj, DummyData.class);
            }

            // Unknown type strings fall back to a dummy entry instead of failing.
            return context.deserialize(obj, DummyData.class);
        }
    }

    public static class PositionData {
        public String type;
        /**
         * The default epoch is J2000, which getAstrocraftEpoch maps to 0.
         */
        public double epoch = 2451545.0;

        public Positioner genPositioner() {
            return new Static(0.0, 0.0, 0.0);
        }
    }

    public static class OrbitData extends PositionData {
        public double e;
        public double a;  // Semi-major axis
        public double q;  // Perihelion distance, used instead of a when given
        public double T;
        public double i;
        public double n;
        public double w;
        public double M;

        @Override
        public Positioner genPositioner() {
            // A positive perihelion distance q replaces a with q / (1 - e); for example, q = 0.5
            // and e = 0.75 give 2.0.
            double sma = q > 0 ? q / (1 - e) : a;
            // sync receives the epoch in years since J2000 and the running sums n, n + w and n + w
            // + M.
            return (new Orbit(sma, T, e, i)).sync(getAstrocraftEpoch(epoch), n, n + w, n + w + M);
        }
    }

    public static class EquatorialData extends PositionData {
        public double ra;
        public double de;
        public double plx = 0.0;

        // Proper motion and radial velocity
        public double pmra = 0.0;        // Proper motion in RA in mas/y
        public double pmde = 0.0;        // Proper motion in dec in mas/y
        public double rv = 0.0;          // Radial velocity in km/s

        @Override
        public Positioner genPositioner() {
            // Parallax is in milliarcseconds and is clamped to at least 1.0. So 100 mas gives
            // about 2.06E6 AU, while a missing or zero parallax gives the greatest distance, about
            // 2.06E8 AU.
            double MAX_PLX = 1.0;
            // AU per parsec times 1000, since parallax is in mas
            double dist = 2.0626480624537998E08 / (plx > MAX_PLX ? plx : MAX_PLX);
            Equatorial equatorial = new Equatorial(ra, de, dist);

            // Proper motion is set only if at least one of pmra, pmde or rv is non-zero. Dividing
            // by 3,600,000 turns mas per year into degrees per year, and 1 km/s is about 0.2109 AU
            // per year.
            if (pmra != 0.0 || pmde != 0.0 || rv != 0.0)
                equatorial.setProperMotion(getAstrocraftEpoch(epoch), pmra * 2.7777778E-7, pmde * 2.7777778E-7, rv * 0.2109452857);

            return equatorial;
        }
    }

    public static class RectangularData extends PositionData {
        /**
         * Rectangular coordinates.
         */
        public double x, y, z;

        @Override
        public Positioner genPositioner() {
            return new Static(x, y, z);
        }
    }

    public class PositionDeserializer implements JsonDeserializer<PositionData> {
        @Override
        public PositionData deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) {
            JsonObject obj = json.getAsJsonObject();
            String type = obj.get("type").getAsString();

            // "rectangular" and any unknown type both produce RectangularData. As a result, the
            // base PositionData's origin positioner is never chosen by this deserializer.
            switch (type) {
                case "orbit":
                    return context.deserialize(obj, OrbitData.class);
                case "equatorial":
                    return context.deserialize(obj, EquatorialData.class);
                case "rectangular":
                default:
                    return context.deserialize(obj, RectangularData.class);
            }
        }
    }

    /**
     * Bodies accumulate across every loadJson call, and nothing clears this list.
     */
    private ArrayList<Body> bodies = new ArrayList<Body>();

    public void loadJson(ResourceManager resources, String path) {
        // The path must have the form namespace:path. If tryBySeparator cannot parse it, the
        // method logs and returns without loading anything.
        ResourceLocation id = ResourceLocation.tryBySeparator(path, ':');

        if (id == null) {
            Astrocraft.log("Unable to load asset: " + path);
            return;
        }

        // Try-with-resources closes the stream even when parsing fails. On an IOException the
        // error is logged and the list keeps what it already had.
        try (InputStream stream = resources.open(id)) {
            loadStream(stream);
        } catch (IOException e) {
            Astrocraft.log("Unable to load asset: " + id);
            e.printStackTrace();
        }
    }

    private void loadStream(InputStream stream) {
        // Use Gson to read file and register custom deserializers for setting the subclass type.
        Gson gson = new GsonBuilder()
            .registerTypeAdapter(DynamicData.class, new DynamicDeserializer())
            .registerTypeAdapter(PositionData.class, new PositionDeserializer())
            .create();

        // The TypeToken keeps the element type List<DynamicData>, so Gson sends every array
        // element through DynamicDeserializer.
        List<DynamicData> entries = gson.fromJson(new JsonReader(new InputStreamReader(stream)), new TypeToken<List<DynamicData>>(){}.getType());

        // Bodies are appended in the same order as the entries in the file.
        for (DynamicData dynamic : entries) {
            bodies.add(dynamic.genBody());
        }
    }

    /**
     * Converts a Julian date to Julian years since J2000; for example, JD 2451910.25 gives 1.0.
     */
    private static double getAstrocraftEpoch(double julianDate) {
        return (julianDate - 2451545.0) / 365.25;
    }

    @Override
    public Iterable<Body> getBodies() {
        // Returns the internal list itself, so callers see bodies from any later loads.
        return bodies;
    }
}
