/*
 * Checks planet models and the disks drawn in the sky pass. Models are reloaded from whatever
 * resource manager the client reload hands over; disks are measured by summing the areas of quads
 * near a body's projected centre and dividing by its full disk area, so a fully lit disk gives 1
 * and an unresolved one 0. Sunspots are found as draws with their own texture.
 */
package mod.lwhrvw.astrocraft.planets;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;

import example.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.SkyRenderer;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Planet models and the disks the sky pass draws with them.
 */
class PlanetRendererTest {
    @BeforeAll
    static void start() {
        Host.start();
        Host.enterWorld(0, 6000);
    }

    @Test
    void models() throws Exception {
        assertNotNull(ModelManager.getModel("terrestrial"));

        // A pack without terrestrial, with a model of its own and one that does not parse
        File dir = Files.createTempDirectory("models").toFile();
        Files.writeString(new File(dir, "own.json").toPath(), "{\"slices\": 4}");
        Files.writeString(new File(dir, "broken.json").toPath(), "{\"slices\": [");
        ResourceManager classpath = new ClasspathResourceManager();
        Map<ResourceLocation, Resource> pack = Map.of(
                ResourceLocation.parse("astrocraft:planet_models/own.json"), new Resource(new File(dir, "own.json").toURI().toURL()),
                ResourceLocation.parse("astrocraft:planet_models/broken.json"), new Resource(new File(dir, "broken.json").toURI().toURL()));
        // Listing planet_models returns only the pack, so after this reload terrestrial is gone,
        // own is loaded and broken is skipped without failing the reload.
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(new ResourceManager() {
            public Optional<Resource> getResource(ResourceLocation id) {
                return pack.containsKey(id) ? Optional.of(pack.get(id)) : classpath.getResource(id);
            }

            public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
                return path.equals("planet_models") ? pack : classpath.listResources(path, filter);
            }
        });
        assertNull(ModelManager.getModel("terrestrial"));
        assertNotNull(ModelManager.getModel("own"));
        assertNull(ModelManager.getModel("broken"));

        // Reloading from the classpath brings the bundled models back.
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(classpath);
        assertNotNull(ModelManager.getModel("terrestrial"));
    }

    static PlanetManager.Sighting seen(String name) {
        // First sighting whose body matches the name; throws if there is none.
        return PlanetManager.getSightings().stream().filter(s -> s.body().isNamed(name)).findFirst().orElseThrow();
    }

    /** The disk area drawn around a body, over that of its whole disk. */
    static double litFraction(String name) {
        // The disk batch: the first POSITION_COLOR draw after the three star buffers
        MeshData disks = RenderSystem.DRAWS.stream().skip(3).filter(d -> d.mesh().format() == DefaultVertexFormat.POSITION_COLOR)
                .findFirst().orElseThrow().mesh();
        PlanetManager.Sighting s = seen(name);
        // The body's direction mapped by the equatorial matrix and pushed out to DEPTH, where the
        // disks are drawn.
        Vector3f centre = new Vector3f(s.dir()).mulPosition(SkyRenderer.getEquatorialMatrix()).mul(SkyRenderer.DEPTH);
        // The angular radius in degrees becomes a length at DEPTH, treating the angle as small.
        float radius = (float) Math.toRadians(s.radius()) * SkyRenderer.DEPTH;
        List<MeshData.Vertex> v = disks.vertices();
        double area = 0;
        for (int i = 0; i < v.size(); i += 4) {
            Vector3f[] q = new Vector3f[4];
            for (int k = 0; k < 4; k++) q[k] = new Vector3f(v.get(i + k).x(), v.get(i + k).y(), v.get(i + k).z());
            // A quad counts for this body only if its first corner lies within 1.1 radii of the
            // centre.
            if (q[0].distance(centre) > 1.1f * radius) continue;
            // Half the length of the diagonals' cross product is the quad's area: a unit square's
            // diagonals (1,1) and (-1,1) give 2 / 2 = 1.
            area += new Vector3f(q[2]).sub(q[0]).cross(new Vector3f(q[3]).sub(q[1])).length() / 2;
        }
        return area / (Math.PI * radius * radius);
    }

    /** The vertices of each sunspot drawn in the last frame. */
    static List<List<MeshData.Vertex>> sunspots() {
        // Textured draws using the sunspot texture, one vertex list per draw.
        return RenderSystem.DRAWS.stream().filter(d -> d.mesh().format() == DefaultVertexFormat.POSITION_TEX
                && d.texture().getPath().equals("textures/sunspot.png")).map(d -> d.mesh().vertices()).toList();
    }

    @Test
    void disks() {
        // Noon: the Sun's disk, whose spots need the spyglass to be resolved
        Host.setTime(6000);
        Host.frame();
        // The Sun's disk is drawn whole, within one percent.
        assertEquals(1, litFraction("sol"), 0.01);
        assertEquals(0, sunspots().size());
        // Too small to be resolved: a dynamic star only
        assertEquals(0, litFraction("sol.jupiter"));
        assertTrue(SolarSystemTest.dynamicStarAt(new Vector3f(seen("sol.jupiter").dir()).mul(SkyRenderer.DEPTH)));

        Host.scope(true);
        // Five steps from zoom 10, each adding 0.2 to the base-10 logarithm, give 10^2.
        for (int i = 0; i < 5; i++) Host.scroll(1);     // zoom 100
        Host.frame();
        // At this zoom Jupiter's disk is drawn over more than half its area.
        assertTrue(litFraction("sol.jupiter") > 0.5);
        assertEquals(0, sunspots().size());             // sunspot minimum: planet time 0 of 22 years
        Astrocraft.CONFIG.planetTimeOptions.seedOffset = 5.5;
        Host.frame();
        List<List<MeshData.Vertex>> spots = sunspots();
        assertTrue(spots.size() > 0);                   // maximum
        Host.frame();
        // Equal vertex lists show the spots are not placed anew each frame.
        assertEquals(spots, sunspots());                // the same spots in the same places, frame after frame
        Host.scope(false);

        // The Moon at midnight, lit as the Sun-Moon-observer angle gives
        Host.setTime(18000);
        for (boolean full : new boolean[] {true, false}) {
            // The condition handed to seek asks for a phase under 10 degrees for the full Moon and
            // over 170 for the new.
            SolarSystemTest.seek(0.0005, () -> full == seen("sol.earth.moon").phase() < Math.toRadians(10) && (full || seen("sol.earth.moon").phase() > Math.toRadians(170)));
            Host.frame();
            PlanetManager.Sighting moon = seen("sol.earth.moon");
            // Phase is π minus the Moon-Sun angle: a Moon opposite the Sun has phase 0.
            assertEquals(Math.PI - moon.dir().angle(seen("sol").dir()), moon.phase(), 0.01);
            double lit = litFraction("sol.earth.moon");
            // Lit share (1 + cos phase) / 2: 1 at phase 0, 0.5 at 90 degrees, 0 at 180.
            assertEquals((1 + Math.cos(moon.phase())) / 2, lit, 0.02);
            assertTrue(full ? lit > 0.95 : lit < 0.05);
            // A full Moon at midnight stands well up: its direction after the equatorial matrix
            // has y above 0.5.
            if (full) assertTrue(new Vector3f(moon.dir()).mulDirection(SkyRenderer.getEquatorialMatrix()).y > 0.5);
        }
    }
}
