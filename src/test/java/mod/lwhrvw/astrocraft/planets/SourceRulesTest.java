package mod.lwhrvw.astrocraft.planets;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import mod.lwhrvw.astrocraft.planets.position.Orbit;

import net.minecraft.server.packs.resources.ClasspathResourceManager;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/**
 * The rules the solar system rests on, before any world exists.
 */
class SourceRulesTest {
    @Test
    void keplerSolution() {
        // e = 0: a circle run at an even pace; a period of 0 follows from the size (4 AU: 8 years)
        Orbit circle = new Orbit(4, 0, 0, 0).sync(0, 0, 0, 0);
        assertEquals(4, circle.getPosition(1.3).length(), 1e-9);
        assertEquals(-4, circle.getPosition(0).x, 1e-9);    // toward the equinox
        assertEquals(4, circle.getPosition(2).z, 1e-9);     // a quarter turn on
        assertEquals(-4, circle.getPosition(8).x, 1e-9);

        // e > 0: periapsis, apoapsis, and between them E - e sin E = M
        Orbit ellipse = new Orbit(1, 1, 0.5, 0).sync(0, 0, 0, 0);
        assertEquals(0.5, ellipse.getPosition(0).length(), 1e-9);
        assertEquals(1.5, ellipse.getPosition(0.5).length(), 1e-9);
        Vector3d p = ellipse.getPosition(0.25);
        double e = Math.acos((1 - p.length()) / 0.5);       // from r = a(1 - e cos E)
        assertEquals(Math.PI / 2, e - 0.5 * Math.sin(e), 1e-9);
        assertEquals(Math.cos(e) - 0.5, -p.x, 1e-9);
    }

    @Test
    void sources() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            String list = "astrocraft:test/missing.json\n\nastrocraft:test/rules.json\n";
            PlanetManager.loadDynamics(new ClasspathResourceManager(), new ByteArrayInputStream(list.getBytes(StandardCharsets.UTF_8)));
        } finally {
            System.setErr(err);
        }
        // The missing file is logged and skipped
        assertTrue(log.toString().contains("Unable to load asset: astrocraft:test/missing.json"));

        PlanetManager.loadSources();
        PlanetManager.renderAll();
        // The planet's primary "s" is found by alias, so the observer stands on it by its star's light
        assertEquals(2, PlanetManager.getSightings().size());
        PlanetManager.Sighting star = PlanetManager.getSightings().get(0);
        assertSame(PlanetManager.getHomeStar(), star.body());
        assertEquals(-26.74, star.magnitude(), 0.01);       // 1 AU away
        // An unknown type is read as a dummy: a position without light
        PlanetManager.Sighting probe = PlanetManager.getSightings().get(1);
        assertEquals(Body.class, probe.body().getClass());
        assertTrue(probe.body().isNamed("s.world.probe"));
        assertEquals(Double.POSITIVE_INFINITY, probe.magnitude());
    }
}
