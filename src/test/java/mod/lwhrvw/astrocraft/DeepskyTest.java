package mod.lwhrvw.astrocraft;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import example.Host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mod.lwhrvw.astrocraft.deepsky.*;
import mod.lwhrvw.astrocraft.planets.PlanetManager;
import mod.lwhrvw.astrocraft.planets.StarBody;
import mod.lwhrvw.astrocraft.utils.ColorUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DeepskyTest {
    @BeforeAll
    static void start() {
        Host.start();
        Host.enterWorld(42L, 18000);
    }

    private static Map<String, DeepskyObject> objects() {
        Map<String, DeepskyObject> byId = new HashMap<>();
        DeepskyManager.getObjects().forEach(dso -> byId.put(dso.id, dso));
        return byId;
    }

    // Stars in the STATIC buffer: drawAll draws it first; the last quad is the dummy.
    private static int staticStars(float limit) {
        Astrocraft.CONFIG.magnitudeLimit = limit;
        Astrocraft.loadConfigData();
        Host.frame();
        return RenderSystem.DRAWS.get(0).mesh().vertexCount() / 4 - 1;
    }

    @Test
    void backgroundLoadsFromListedFileAndDirectory() {
        Map<String, DeepskyObject> byId = objects();
        assertInstanceOf(CompactStarFile.class, byId.get("bright_stars"));
        assertInstanceOf(Globular.class, byId.get("M13"));
        assertInstanceOf(Skybox.class, byId.get("milky_way"));
        // From the directory, a single object of the unrecognised type "nebula"
        assertInstanceOf(Nebula.class, byId.get("M42"));
        assertEquals(4, byId.size());
    }

    @Test
    void starFieldFollowsMagnitudeLimitGlobularAndCulling() {
        List<StarRenderer.Star> stars = new ArrayList<>();
        objects().get("bright_stars").forEach(stars::add);
        assertTrue(stars.size() > 300);
        int bright = staticStars(3f);
        assertEquals(stars.stream().filter(s -> s.magn() <= 3f).count(), bright);
        int all = staticStars(6f);
        assertEquals(stars.size(), all);
        // The stars that the solar system adds as bodies are drawn by those bodies alone
        PlanetManager.getSightings().stream().filter(s -> s.body() instanceof StarBody && s.body() != PlanetManager.getHomeStar())
                .forEach(s -> assertTrue(stars.stream().allMatch(star -> star.pos().angle(s.dir()) > Math.toRadians(0.1))));
        // M13 (5.8, members from populatefrom 12) adds its members 7 to 46, magnitudes 12.1 to 14
        assertEquals(all + 40, staticStars(14f));

        staticStars(6f);
        Host.scope(true);
        Astrocraft.CONFIG.enableSpyglassCulling = false;
        Host.frame();
        int unculled = RenderSystem.DRAWS.get(0).mesh().vertexCount();
        Astrocraft.CONFIG.enableSpyglassCulling = true;
        Host.frame();
        assertTrue(RenderSystem.DRAWS.get(0).mesh().vertexCount() < unculled);
        Host.scope(false);
    }

    @Test
    void deepSkyDrawsByDarkness() {
        ClasspathResourceManager manager = new ClasspathResourceManager();
        Nebula m42 = (Nebula) objects().get("M42");
        Host.setTime(18000);
        Host.frame();
        List<RenderSystem.Draw> textured = RenderSystem.DRAWS.stream()
                .filter(d -> d.mesh().format() == DefaultVertexFormat.POSITION_TEX).toList();
        // Six skybox faces, M42 and M13, each with a texture that ships
        assertEquals(8, textured.size());
        // A pack holds no path with an empty folder name, such as textures//deepsky
        textured.forEach(d -> assertTrue(manager.getResource(d.texture()).isPresent() && !d.texture().getPath().contains("//"), d.texture().toString()));
        RenderSystem.Draw nebula = textured.stream()
                .filter(d -> d.texture().equals(ResourceLocation.parse("astrocraft:textures/deepsky/m42.png"))).findFirst().get();
        float b = DeepskyManager.useTextureBrightness(4.0, m42.size * m42.size);
        assertTrue(b > 0);
        assertEquals(StarRenderer.baseStarColor.x * b, nebula.shaderColor()[0], 1e-6);

        Host.setTime(30000);
        Host.frame();
        RenderSystem.DRAWS.stream().filter(d -> d.mesh().format() == DefaultVertexFormat.POSITION_TEX)
                .forEach(d -> assertEquals(0f, d.shaderColor()[0]));
    }

    @Test
    void compactFileDecodingAndDeserialiserForms() {
        ClasspathResourceManager manager = new ClasspathResourceManager();
        DeepskyManager.loadBackground(manager, ResourceLocation.parse("astrocraft:background/test/list.json"));
        Map<String, DeepskyObject> byId = objects();
        // The file without its .dat, the absent file and the file with a bad element are skipped, the rest load
        assertFalse(byId.containsKey("missing"));
        assertFalse(byId.containsKey("after"));
        assertEquals(4, byId.size());

        // Bytes 47 80808060 | 00 8501: Morton 3 << 26 gives x = y = 8192, plus 133 gives x 8200, y 8195
        List<StarRenderer.Star> stars = new ArrayList<>();
        byId.get("two").forEach(stars::add);
        assertEquals(2, stars.size());
        assertEquals(2f, stars.get(0).magn());
        assertEquals(StarRenderer.getPosition(360.0 * 8200 / 16384, 180.0 * 8195 / 16384 - 90), stars.get(0).pos());
        assertEquals(2f + 7f / 32f * 4f, stars.get(1).magn(), 1e-6);
        assertEquals(StarRenderer.getPosition(180, 0), stars.get(1).pos());
        assertEquals(ColorUtils.fromIndex(0.6), stars.get(1).color());

        Nebula deg = (Nebula) byId.get("degrees"), sex = (Nebula) byId.get("sexagesimal"), mixed = (Nebula) byId.get("mixed");
        assertArrayEquals(new double[] {83.5, -5.5, 30, 1.5}, new double[] {deg.right_ascension, deg.declination, deg.orientation, deg.size});
        assertArrayEquals(new double[] {82.5, -5.5, 180, 1.5}, new double[] {sex.right_ascension, sex.declination, sex.orientation, sex.size}, 1e-9);
        // Degrees and hours add; a malformed angle gives 0
        assertEquals(18.0, mixed.right_ascension, 1e-9);
        assertEquals(0.0, mixed.declination);
        // The sign comes from the arcminutes when there are no degrees
        assertEquals(-0.5, mixed.orientation, 1e-9);
        DeepskyManager.loadBackground(manager, ResourceLocation.parse("astrocraft:background/background.json"));
    }
}
