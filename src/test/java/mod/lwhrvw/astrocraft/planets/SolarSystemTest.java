package mod.lwhrvw.astrocraft.planets;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;

import example.Host;

import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.List;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.LightingManager;
import mod.lwhrvw.astrocraft.StarRenderer;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The solar system as the sky pass sees it from the equator.
 */
class SolarSystemTest {
    // The north ecliptic pole in the model frame of StarRenderer.getPosition
    static final Vector3f NORTH = StarRenderer.getPosition(270, 66.55).normalize();

    @BeforeAll
    static void start() {
        Host.start();
        Host.enterWorld(0, 6000);
    }

    static PlanetManager.Sighting seen(String name) {
        return PlanetManager.getSightings().stream().filter(s -> s.body().isNamed(name)).findFirst().orElseThrow();
    }

    /** Whether a star quad of the dynamic buffer (drawn second, after the static one) is centred there. */
    static boolean dynamicStarAt(Vector3f pos) {
        List<MeshData.Vertex> v = RenderSystem.DRAWS.get(1).mesh().vertices();
        for (int i = 0; i < v.size(); i += 4) {
            Vector3f centre = new Vector3f();
            for (int k = i; k < i + 4; k++) centre.add(v.get(k).x() / 4, v.get(k).y() / 4, v.get(k).z() / 4);
            if (centre.distance(pos) < 0.02f) return true;
        }
        return false;
    }

    static double sunAltitude() {
        return (LightingManager.getSunsetAltitude() - 0.25) * 360;
    }

    @Test
    void positions() {
        Host.setTime(18000);
        Host.frame();
        // A star placed by right ascension and declination lands on the background star's spot
        Vector3f algol = StarRenderer.getPosition(47.0422, 40.9556);
        assertTrue(dynamicStarAt(algol));
        assertEquals(0, seen("local.algol").dir().angle(algol), 1e-4);

        // The Sun keeps to the ecliptic, its right ascension growing a quarter turn every quarter year
        double last = Double.NaN;
        for (int quarter = 0; quarter < 5; quarter++) {
            Host.setTime(quarter * 2 * 24000L + 6000);
            Host.frame();
            Vector3f sun = seen("sol").dir();
            assertEquals(0, sun.dot(NORTH), 1e-4);
            double ra = Math.toDegrees(Math.atan2(-sun.z, sun.y));
            if (quarter > 0) assertEquals(90, Math.floorMod(Math.round(ra - last), 360), 6);
            last = ra;
        }
    }

    @Test
    void dayAndNight() {
        for (int day = 0; day < 6; day++) {
            Host.setTime(day * 24000L + 6000);
            Host.frame();
            // On the meridian at noon: as high as its declination allows
            assertTrue(sunAltitude() > 66, "noon of day " + day);
            assertTrue(LightingManager.getSkyBrightness() > 0.9);
            assertEquals(0, LightingManager.getStarVisibility(), 1e-6);

            Host.setTime(day * 24000L + 18000);
            Host.frame();
            assertTrue(sunAltitude() < -66, "midnight of day " + day);
            assertTrue(LightingManager.getSkyBrightness() < 0.05);
            assertTrue(LightingManager.getStarVisibility() > 0.5);
        }
    }

    /** Sets the planet time offset, reloading the dynamics at each step, to where the test holds. */
    static void seek(double step, java.util.function.BooleanSupplier found) {
        for (double offset = 0; offset < 1; offset += step) {
            Astrocraft.CONFIG.planetTimeOptions.seedOffset = offset;
            Astrocraft.loadRenderData();
            if (found.getAsBoolean()) return;
        }
        fail("not found");
    }

    @Test
    void magnitudes() {
        Astrocraft.CONFIG.planetTimeOptions.seedOffset = 0;
        Host.setTime(6000);
        Host.frame();
        assertEquals(-26.74, seen("sol").magnitude(), 0.1);
        assertTrue(seen("sol.venus").magnitude() < 0);
        assertTrue(seen("sol.jupiter").magnitude() < 0);

        seek(0.0005, () -> seen("sol.earth.moon").phase() < Math.toRadians(10));
        assertEquals(-12.7, seen("sol.earth.moon").magnitude(), 0.35);

        // Algol: 1.27 magnitudes deep in primary eclipse, over 2.87 days
        double[] range = {99, -99};
        seek(0.00005, () -> {
            double m = seen("local.algol").magnitude();
            range[0] = Math.min(range[0], m);
            range[1] = Math.max(range[1], m);
            return Astrocraft.CONFIG.planetTimeOptions.seedOffset > 0.008;
        });
        assertEquals(2.12, range[0], 0.05);
        assertEquals(1.27, range[1] - range[0], 0.1);

        // Betelgeuse's scatter, 0.5 of its amplitude of 1: the same for a repeated day, spread over most
        // of its range within a month
        List<Double> month = new ArrayList<>();
        seek(1 / 365.25, () -> month.add(seen("local.betelgeuse").magnitude()) && month.size() == 30);
        DoubleSummaryStatistics spread = month.stream().mapToDouble(m -> m).summaryStatistics();
        assertTrue(spread.getMax() - spread.getMin() > 0.35);
        Astrocraft.CONFIG.planetTimeOptions.seedOffset = 0;
        Astrocraft.loadRenderData();
        assertEquals(month.get(0), seen("local.betelgeuse").magnitude());
    }
}
