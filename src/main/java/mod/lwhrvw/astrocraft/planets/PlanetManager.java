package mod.lwhrvw.astrocraft.planets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.LightingManager;
import mod.lwhrvw.astrocraft.SkyRenderer;
import mod.lwhrvw.astrocraft.StarRenderer;
import mod.lwhrvw.astrocraft.planets.position.Equatorial;
import mod.lwhrvw.astrocraft.planets.position.PlanetSurface;
import mod.lwhrvw.astrocraft.planets.sources.JsonLoader;
import mod.lwhrvw.astrocraft.planets.sources.Source;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Holds the solar system and works out what the observer sees of it.
 */
public class PlanetManager {
    /**
     * The ID or alias of the planet the observer stands on.
     */
    private static final String HOME = "home";

    /**
     * What the observer saw of a body at the last renderAll.
     *
     * @param dir       Unit direction in the model frame of StarRenderer.getPosition
     * @param magnitude Apparent magnitude
     * @param radius    Angular radius in degrees
     * @param phase     Star-body-observer angle in radians; 0 for a star
     */
    public record Sighting(Body body, Vector3f dir, double magnitude, double radius, double phase) {
    }

    private static Source source = new JsonLoader();
    private static List<Body> bodies = new ArrayList<>();
    private static StarBody homeStar;
    private static Body home;
    private static Body observer;
    private static final List<Sighting> sightings = new ArrayList<>();

    /**
     * Load every source file that the list names, one resource ID a line.
     */
    public static void loadDynamics(ResourceManager manager, InputStream stream) throws IOException {
        JsonLoader loader = new JsonLoader();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            // A path that cannot be opened is logged and skipped by the loader.
            if (!line.isBlank()) loader.loadJson(manager, line.strip());
        }
        source = loader;
    }

    /**
     * Build the solar system from the loaded sources: link each body to its primary, find the home
     * planet and its star, and stand the observer on the home planet.
     */
    public static void loadSources() {
        bodies = new ArrayList<>();
        source.getBodies().forEach(bodies::add);
        for (Body body : bodies) {
            body.primary = find(body.id.substring(0, Math.max(0, body.id.lastIndexOf('.'))));
        }

        home = find(HOME);
        homeStar = null;
        observer = null;
        for (Body body = home == null ? null : home.primary; body != null && homeStar == null; body = body.primary) {
            if (body instanceof StarBody star) homeStar = star;
        }
        if (homeStar != null) {
            observer = new Body("observer", new PlanetSurface(home.getRadius()));
            observer.primary = home;
        }
    }

    private static Body find(String name) {
        for (Body body : bodies) {
            if (body.isNamed(name)) return body;
        }
        return null;
    }

    /**
     * Add every body but the home planet to the dynamic stars and light the sky with them, as the
     * observer sees them now.
     */
    public static void renderAll() {
        LightingManager.reset();
        sightings.clear();
        if (observer == null) return;

        double time = getPlanetTime();
        Vector3d eye = observer.getPosition(time);
        Vector3d star = homeStar.getPosition(time);
        // Lighting needs the sky matrices and the player, which do not exist before the first frame
        Matrix4f equatorial = SkyRenderer.getEquatorialMatrix();
        boolean light = equatorial != null && Minecraft.getInstance().player != null;

        for (Body body : bodies) {
            // The ground hides the home planet
            if (body == home) continue;
            Vector3d position = body.getPosition(time);
            Vector3d view = new Vector3d(position).sub(eye);
            Vector3d lit = position.sub(star);
            double magnitude = body.getMagnitude(view, lit, time);
            double radius = Math.toDegrees(Math.asin(Math.min(1, body.getRadius() / view.length())));
            double phase = body instanceof StarBody ? 0 : view.angle(lit);
            Vector3f dir = toModel(view);

            StarRenderer.addDynamicStar(view, magnitude, radius, body.getColor());
            sightings.add(new Sighting(body, dir, magnitude, radius, phase));
            if (light) {
                // Local -Y turned onto the body, as LightingManager reads it
                Matrix4f lightMatrix = new Matrix4f(equatorial).rotate(new Quaternionf().rotationTo(0, -1, 0, dir.x, dir.y, dir.z));
                LightingManager.addLight(lightMatrix, magnitude, radius);
            }
        }
    }

    /**
     * The axis change that StarRenderer.addDynamicStar makes, as a unit vector.
     */
    private static Vector3f toModel(Vector3d view) {
        Vector3f pos = new Vector3f((float) view.x, (float) view.y, (float) view.z).normalize();
        pos.y *= -1;
        pos.rotateX((float) Math.toRadians(23.45));
        return pos.rotateZ(((float) Math.PI) / 2).negate();
    }

    /**
     * @return Julian years from J2000: the world time at yearLength days a year, plus the seed's time
     */
    public static double getPlanetTime() {
        return Astrocraft.getWorldTime() / 24000.0 / Astrocraft.CONFIG.planetTimeOptions.yearLength + Astrocraft.getSeedTime();
    }

    /**
     * @return The right ascension of the home star from the home planet, in degrees: the sky turned by
     * it brings the star to the meridian at noon
     */
    public static double getTropicalAngle() {
        if (observer == null) return 0;
        double time = getPlanetTime();
        return Equatorial.getRightAscension(homeStar.getPosition(time).sub(home.getPosition(time)));
    }

    /**
     * @return The star the home planet circles, or null before the sources are loaded
     */
    public static StarBody getHomeStar() {
        return homeStar;
    }

    /**
     * @return What was seen of each body other than the home planet at the last renderAll
     */
    public static List<Sighting> getSightings() {
        return sightings;
    }
}
