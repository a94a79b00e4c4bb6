package mod.lwhrvw.astrocraft.deepsky;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/*
 * Perform the deserialization for Deepsky Objects (DSOs).
 * Various custom deserializers and a singleton Gson object are defined here.
 * Resource Packs can define their own sky background catalogs with one or more DSO JSONs.
 */
public class DSOLoader {

    /**
     * A custom deserializer is required to dispatch the DSO object to sub-classes
     */
    public static class DSODeserializer implements JsonDeserializer<DeepskyObject> {
        @Override
        public DeepskyObject deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) {
            JsonObject obj = json.getAsJsonObject();
            String type = obj.get("type").getAsString();
            return switch (type) {
                // Deserializing to the concrete class does not come back here, because this
                // deserializer is registered only for DeepskyObject.
                case "compact_star_file" -> context.deserialize(obj, CompactStarFile.class);
                case "skybox" -> context.deserialize(obj, Skybox.class);
                case "globular" -> context.deserialize(obj, Globular.class);
                // Any unrecognized type, including a misspelt one, is read as a Nebula.
                default -> context.deserialize(obj, Nebula.class);
            };
        }
    }

    /**
     * The custom deserializer for sexagesimal hours: (h:m:s)
     */
    public static class RADeserializer implements JsonDeserializer<Double> {

        /**
         * A representation of a right ascension.
         */
        public class RA {
            double d;  // degrees
            double h;  // hours (1h = 15 degrees)
            double m;  // minutes (1m = 1/60 h)
            double s;  // seconds (1s = 1/60 m)
            /**
             * The right ascension can be represented as degrees/hours/minutes/seconds, but not all
             * are required. For generality, normalization will not check that hh<24, mm<60, ss<60
             * @return The angular position of the right ascension in degrees
             */
            public double getDegrees() {
                // m / 4 and s / 240 are 15/60 and 15/3600 degrees. Example: h 5, m 30 gives 75 +
                // 7.5 = 82.5. All fields add, so d and h may be combined.
                return d + h * 15.0D + m / 4.0D + s / 240.0D;
            }
        }

        /**
         * @return The right ascension in degrees
         */
        @Override
        public Double deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) {
            try {
                // A plain number is taken as degrees, not hours.
                return json.getAsDouble();  // If the JSON isn't a double, this will throw an exception
            } catch (Exception e) {
                JsonObject obj = json.getAsJsonObject();
                if (obj == null) {
                    return 0.0D;
                }
                // We have one of our sub-objects
                try {
                    RA ra = context.deserialize(obj, RA.class);
                    return ra.getDegrees();
                } catch (Exception f) {
                    // A sub-object that fails to deserialize gives 0 degrees without any error.
                    return 0.0D;
                }
            }
        }
    }

    /**
     * A custom deserializer for sexagesimal degrees (+/-d:m:s) or radians
     */
    public static class AngleDeserializer implements JsonDeserializer<Double> {

        /**
         * A representation of an angle or orientation.
         */
        public class Angle {
            double d;  // degree
            double m;  // arcminute (1m = 1/60 d)
            double s;  // arcsecond (1s = 1/60 m)
            double r;  // radian (1r = 180/pi d)
            /**
             * The degree angle can be represented as degrees/arcminutes/arcseconds, but not all
             * are required. For generality, normalization will not check that mm<60, ss<60
             * @return The angle position in degrees
             */
            public double getDegrees() {
                // The sign is the degree value's, or when that is zero, that of any negative subdegree value or radians
                return (Math.copySign(1.0, d) < 0 || d == 0 && (m < 0 || s < 0 || r < 0) ? -1 : 1) * (Math.abs(d) + Math.abs(m) / 60.0D + Math.abs(s) / 3600.0D + Math.abs(r) / Math.PI * 180.0D);
            }
        }

        /**
         * @return The angle or orientation in degrees
         */
        @Override
        public Double deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) {
            try {
                return json.getAsDouble();  // If the JSON isn't a double, this will throw an exception
            } catch (Exception e) {
                JsonObject obj = json.getAsJsonObject();
                if (obj == null) {
                    return 0.0D;
                }
                // We have one of our sub-objects
                try {
                    Angle angle = context.deserialize(obj, Angle.class);
                    return angle.getDegrees();
                } catch (Exception f) {
                    // A malformed angle object gives 0 degrees without any error.
                    return 0.0D;
                }
            }
        }
    }

    /**
     * Include custom deserializers in the Gson object. This is used statically in the class.
     */
    private static Gson gson = new GsonBuilder().registerTypeAdapter(DeepskyObject.class, new DSODeserializer()).create();

    /**
     * Read one or more objects from a stream and add those that process successfully.
     */
    public static void loadDSO(ArrayList<DeepskyObject> dsoList, ResourceManager manager, InputStream stream) {
        JsonReader reader = new JsonReader(new InputStreamReader(stream));
        // Read the whole file once, so the fallback below starts again from its beginning
        JsonElement json = JsonParser.parseReader(reader);
        try {
            // Try to interpret the incoming stream as a list of DSO elements
            Type listType = new TypeToken<List<DeepskyObject>>() {}.getType();
            // A top-level array is expected. A single object makes Gson throw JsonSyntaxException,
            // which triggers the fallback below.
            List<DeepskyObject> dsos = gson.fromJson(json, listType);
            // Each element is processed on its own, so one failing object is skipped while the
            // rest are kept.
            for (DeepskyObject dso : dsos) {
                // Returns false if there is an error, which would skip the element
                if (dso.process(manager)) {
                    dsoList.add(dso);
                }
            }
        } catch (JsonSyntaxException e) {
            // If a syntax error occurred, try to interpret the stream as a single object
            DeepskyObject dso = gson.fromJson(json, DeepskyObject.class);
            // Returns false if there is an error, which would skip the element
            if (dso.process(manager)) {
                dsoList.add(dso);
            }
        }
    }

    /**
     * Load the background objects listed in the given resource
     */
    public static Iterable<DeepskyObject> loadBackground(ResourceManager manager, ResourceLocation id) {
        // First read the background as a list of file strings
        List<String> loadList;
        try (InputStream stream = manager.open(id)) {
            JsonReader reader = new JsonReader(new InputStreamReader(stream));
            Type listType = new TypeToken<List<String>>() {}.getType();
            // The file is a JSON array of strings, for example ["stars.json", "nebulae/"].
            loadList = gson.fromJson(reader, listType);
        } catch (Exception e) {
            // If an unrecoverable error is here, an empty list will be returned
            e.printStackTrace();
            // Any failure reading the list leaves the background empty.
            return Collections.emptyList();
        }

        // Load the full list of DSOs
        ArrayList<DeepskyObject> objects = new ArrayList<>();
        for (String path : loadList) {
            // Entries ending in "/" are directories and entries ending in ".json" are single
            // files. Anything else is ignored.
            if (path.endsWith("/")) {
                // Walk the directory
                String directory = "background/" + path.substring(0, path.length() - 1);
                // Only JSON files in the astrocraft namespace are loaded from a directory. A file
                // that fails to open or to load skips only that file.
                for (Resource resource : manager.listResources(directory, location -> location.getNamespace().equals("astrocraft") && location.toString().endsWith(".json")).values()) {
                    try (InputStream stream = resource.open()) {
                        loadDSO(objects, manager, stream);
                    } catch (Exception ignored) {}
                }
            } else if (path.endsWith(".json")) {
                // Load a specific JSON
                // Resolves to astrocraft:background/<path>. A file that is not there, or that fails
                // to load, is skipped.
                try (InputStream stream = manager.open(ResourceLocation.fromNamespaceAndPath("astrocraft", path).withPrefix("background/"))) {
                    loadDSO(objects, manager, stream);
                } catch (Exception ignored) {}
            }
        }

        return objects;
    }
}
