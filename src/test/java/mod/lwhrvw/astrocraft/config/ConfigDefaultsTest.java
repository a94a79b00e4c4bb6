/*
 * Checks that with no config file the defaults are used and a file is written, and that saving
 * through AutoConfig reruns the listener, which updates derived values such as the base star
 * colour and queues a dynamics reload.
 */
package mod.lwhrvw.astrocraft.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.autoconfig.AutoConfig;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.StarRenderer;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigDefaultsTest {
    static final Path FILE = Path.of("config/astrocraft.json");

    /**
     * Runs before and after, so the test starts with no file and leaves none.
     */
    @BeforeAll
    @AfterAll
    static void deleteFile() throws IOException {
        Files.deleteIfExists(FILE);
    }

    @Test
    void missingFileGivesDefaultsAndSavingRebuildsTheSky() throws IOException {
        assertEquals(6.2, Astrocraft.getMagnitudeLimit(), 1e-6);
        assertTrue(Files.exists(FILE));

        Host.start();
        // Drains any reload already pending, so the next calls show only what saving adds.
        Astrocraft.shouldReloadDynamics();
        assertFalse(Astrocraft.shouldReloadDynamics());
        Astrocraft.CONFIG.skyboxColor = 0xFF0000;
        AutoConfig.getConfigHolder(AstrocraftConfig.class).save();
        // The listener reran loadConfigData, and asks for one extra dynamics reload
        assertTrue(Files.readString(FILE).contains("16711680"));
        assertEquals(new Vector3f(1, 0, 0), StarRenderer.baseStarColor);
        assertTrue(Astrocraft.shouldReloadDynamics());
        assertFalse(Astrocraft.shouldReloadDynamics());
    }
}
