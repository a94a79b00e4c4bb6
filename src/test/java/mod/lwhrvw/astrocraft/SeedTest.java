/*
 * Checks that the world seed drives the planet timeline: entering a world exposes its seed,
 * shouldReloadConfig answers true once per pending change and then false, a new seed moves the
 * seed time, and with useWorldSeed off the seed reads 0.
 */
package mod.lwhrvw.astrocraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Host;

import org.junit.jupiter.api.Test;

class SeedTest {
    @Test
    void worldSeedDrivesThePlanetTimeline() {
        Host.enterWorld(42, 6000);
        assertEquals(42, Astrocraft.getSeed());
        assertTrue(Astrocraft.shouldReloadConfig());    // the new seed
        assertTrue(Astrocraft.shouldReloadConfig());    // then the new dimension
        assertFalse(Astrocraft.shouldReloadConfig());
        double time = Astrocraft.getSeedTime();

        Host.enterWorld(43, 6000);
        // The dimension is unchanged, so only the seed change is pending.
        assertTrue(Astrocraft.shouldReloadConfig());
        assertFalse(Astrocraft.shouldReloadConfig());
        assertNotEquals(time, Astrocraft.getSeedTime());

        Astrocraft.CONFIG.planetTimeOptions.useWorldSeed = false;
        assertEquals(0, Astrocraft.getSeed());
    }
}
