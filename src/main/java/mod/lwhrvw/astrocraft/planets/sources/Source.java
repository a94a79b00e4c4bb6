package mod.lwhrvw.astrocraft.planets.sources;

import mod.lwhrvw.astrocraft.planets.Body;

/**
 * A provider of bodies for the solar system that PlanetManager builds.
 */
public interface Source {
    /**
     * @return Every body this source holds, primaries not yet resolved.
     */
    Iterable<Body> getBodies();
}
