/*
 * Counts the vertices of the draws the host records each frame to check the line overlays. Meteors
 * come per night from the world seed: a night's list is built on its first frame, reused on later
 * frames and rebuilt the same when the night returns; plain meteors draw as two-vertex lines,
 * fireballs as three-vertex triangles. Constellations, the horizon circle and the grid add
 * segments in known numbers.
 */
package mod.lwhrvw.astrocraft;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import example.Host;

import java.io.InputStreamReader;
import java.util.List;

import mod.lwhrvw.astrocraft.config.AstrocraftConfig;
import mod.lwhrvw.astrocraft.meteors.Meteor;
import mod.lwhrvw.astrocraft.meteors.MeteorGenerator;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SkyLinesTest {
    private static final AstrocraftConfig CONFIG = Astrocraft.CONFIG;

    @BeforeAll
    static void start() {
        Host.start();
        // Night 0's meteors all start between ticks 12000 and 24000.
        Host.enterWorld(7L, 12000);
    }

    // Vertices drawn this frame in batches of the mode
    private static int drawn(VertexFormat.Mode mode) {
        return RenderSystem.DRAWS.stream().map(RenderSystem.Draw::mesh).filter(m -> m.mode() == mode)
                .mapToInt(MeshData::vertexCount).sum();
    }

    private static List<Double> starts() {
        return MeteorGenerator.getMeteors().stream().map(Meteor::getStart).toList();
    }

    // Meteors that have begun and not finished are drawn: fireballs (alpha 0.99, duration 27.76 or more) as triangles
    private static void checkMeteorsAt(long time) {
        Host.setTime(time);
        Host.frame();
        List<Meteor> shown = MeteorGenerator.getMeteors().stream().filter(m -> m.isBegun(time) && !m.isFinished(time)).toList();
        // With a duration above 27.76 a meteor is a fireball, drawn as one 3-vertex triangle,
        // while any other shown meteor is one 2-vertex line.
        long fireballs = shown.stream().filter(m -> m.getDuration() > 27.76).count();
        assertEquals(2 * (shown.size() - fireballs), drawn(VertexFormat.Mode.DEBUG_LINES));
        assertEquals(3 * fireballs, drawn(VertexFormat.Mode.TRIANGLES));
    }

    @Test
    void meteorsPerNight() {
        CONFIG.enableMeteors = true;
        // With the other line overlays off, every DEBUG_LINES vertex in checkMeteorsAt belongs to
        // a meteor.
        CONFIG.showConstellations = CONFIG.azimuthalGridOptions.showCircle = CONFIG.galacticGridOptions.showGrid = false;
        Host.frame();
        List<Double> night0 = starts();
        assertTrue(night0.size() >= 20 && night0.stream().allMatch(t -> t >= 12000 && t < 24000));

        // A night with a fireball: its first frame makes the list, later frames keep it
        long night = 0;
        Meteor fireball = null;
        // Moves to tick 12000 of each following 24000-tick day until a night's list holds a
        // fireball.
        while (fireball == null) {
            Host.setTime(++night * 24000 + 12000);
            Host.frame();
            fireball = MeteorGenerator.getMeteors().stream().filter(m -> m.getDuration() > 27.76).findFirst().orElse(null);
        }
        List<Meteor> list = MeteorGenerator.getMeteors();
        checkMeteorsAt((long) fireball.getStart() + 10);
        assertTrue(drawn(VertexFormat.Mode.TRIANGLES) > 0);
        checkMeteorsAt((long) (fireball.getStart() + fireball.getDuration()) + 1);
        // Same instance: later frames of one night did not rebuild the list.
        assertSame(list, MeteorGenerator.getMeteors());

        // The same night again gives the same meteors
        Host.setTime(18000);
        Host.frame();
        assertEquals(night0, starts());

        CONFIG.enableMeteors = false;
        // This is tick 18000 of the day after the fireball night; with meteors off no new list is
        // built and nothing is drawn.
        Host.setTime(night * 24000 + 42000);
        Host.frame();
        assertEquals(night0, starts());
        assertEquals(0, drawn(VertexFormat.Mode.DEBUG_LINES) + drawn(VertexFormat.Mode.TRIANGLES));
    }

    @Test
    void meteorDurationAndElapsed() {
        Vector3d v = new Vector3d(1, 0, 0);
        // Duration 6 from start 100: at tick 103 the elapsed share is 3 / 6 = 0.5, and the meteor
        // is finished from 106 = start + duration.
        Meteor meteor = new Meteor(100, 0.5, v, new Vector3d(0, 1, 0), v);
        assertEquals(6.0, meteor.getDuration(), 1e-9);
        assertEquals(0.5, meteor.getElapsed(103), 1e-9);
        assertFalse(meteor.isBegun(99.9));
        assertFalse(meteor.isFinished(105.9));
        assertTrue(meteor.isFinished(106));
        // Only the second argument changes between these two: 0 gives a duration of 0.35 and 1
        // gives 100.
        assertEquals(0.35, new Meteor(0, 0, v, v, v).getDuration());
        assertEquals(100.0, new Meteor(0, 1, v, v, v).getDuration());
    }

    @Test
    void overlaysAndGrid() throws Exception {
        CONFIG.enableMeteors = CONFIG.azimuthalGridOptions.showCircle = false;
        Host.frame();
        assertEquals(0, drawn(VertexFormat.Mode.DEBUG_LINES));

        int lines = 0, zodiac = 0;
        // A figure's segments are the entries of its "lines" array; figures with a "type" key
        // count toward zodiac too.
        try (InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/assets/astrocraft/overlays/constellations.json"))) {
            for (JsonElement figure : JsonParser.parseReader(in).getAsJsonArray()) {
                int n = figure.getAsJsonObject().getAsJsonArray("lines").size();
                lines += n;
                if (figure.getAsJsonObject().has("type")) zodiac += n;
            }
        }
        CONFIG.showConstellations = true;
        Host.frame();
        List<MeshData> batches = RenderSystem.DRAWS.stream().map(RenderSystem.Draw::mesh)
                .filter(m -> m.mode() == VertexFormat.Mode.DEBUG_LINES).toList();
        assertEquals(1, batches.size());
        assertEquals(2 * lines, batches.get(0).vertexCount());
        // Zodiac segments are the ones coloured (0.2, 0.15, 0.12).
        assertEquals(2 * zodiac, batches.get(0).vertices().stream().filter(v -> v.r() == .2f && v.g() == .15f && v.b() == .12f).count());

        // The horizon circle is 72 segments; a grid 17 circles of 72 and 24 meridians of 36
        CONFIG.azimuthalGridOptions.showCircle = true;
        CONFIG.galacticGridOptions.showGrid = true;
        Host.frame();
        // Grid: 17 × 72 + 24 × 36 = 1224 + 864 = 2088 segments, plus 72 for the circle.
        assertEquals(2 * (lines + 72 + 2088), drawn(VertexFormat.Mode.DEBUG_LINES));
        // Scoping adds the minor lines: 170 circles of 72 and 360 meridians of 36
        Host.scope(true);
        Host.frame();
        // The minor lines' products, 12240 and 12960, are added to the earlier segment total.
        assertEquals(2 * (lines + 72 + 2088 + 12240 + 12960), drawn(VertexFormat.Mode.DEBUG_LINES));
        Host.scope(false);
    }
}
