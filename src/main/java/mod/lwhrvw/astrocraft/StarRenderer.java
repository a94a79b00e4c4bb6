package mod.lwhrvw.astrocraft;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;

import mod.lwhrvw.astrocraft.config.AstrocraftConfig;
import mod.lwhrvw.astrocraft.deepsky.DeepskyManager;
import mod.lwhrvw.astrocraft.deepsky.DeepskyObject;
import mod.lwhrvw.astrocraft.utils.ColorUtils;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector3i;

/**
 * A class for star rendering
 */

public class StarRenderer {

	/**
	 * LIVE buffers are rebuilt on every fetch. DYNAMIC and STATIC buffers are rebuilt only when
	 * new or marked dirty by updateBuffers.
	 */
	public enum Level {
		LIVE, DYNAMIC, STATIC
	}

	public static final AstrocraftConfig.StarRenderingConfig options = Astrocraft.CONFIG.starRenderingOptions;
	public static Vector3f baseStarColor;
	public static float saturation;

	public record Star(Vector3f pos, Vector3f color, float magn, float radius) {
	}
	/**
	 * Each distinct key gets its own cached VertexBuffer. Entries are only ever added here, so
	 * genKey quantizes keys to keep their number small.
	 */
	private record BufferKey(Level level, Vector3i region, long scale, long bonus) {}

	private static ArrayList<Star> dynamicStars = new ArrayList<>();
	private static ArrayList<Star> liveStars = new ArrayList<>();

	private static HashMap<BufferKey, VertexBuffer> buffers = new HashMap<>();
	private static HashMap<BufferKey, Boolean> dirty = new HashMap<>();

	/**
	 * Get the smallest rendered radius, used as the resolution limit
	 */
	public static double getResolution() {
		return options.minimumRadius;
	}

	/**
	 * Update settings in response to reloading the config file
	 */
	public static void reloadConfig() {
		baseStarColor = ColorUtils.fromHex(Astrocraft.CONFIG.skyboxColor);
		// A starSaturation of 100 gives 1.0 and 25 gives 0.5. This must run before any renderStar
		// call, which reads baseStarColor.
		saturation = Mth.sqrt(0.01f * options.starSaturation);
	}

	/**
	 * Get model coordinates for a star
	 *
	 * @param rightAscension The RA of the star in degrees
	 * @param declination    The declination of the star in degrees
	 * @return A 3D vector of where the star should render in the model
	 */
	public static Vector3f getPosition(double rightAscension, double declination) {
		// Declination +90 maps to (-100, 0, 0), and RA 0 with declination 0 maps to (0, 100, 0).
		// The length is always DEPTH.
		return new Vector3f((float) -Math.sin(declination / 180.0d * Math.PI),
				(float) (Math.cos(declination / 180.0d * Math.PI)
						* Math.cos(rightAscension / 180.0d * Math.PI)),
				(float) (Math.cos(declination / 180.0d * Math.PI)
						* -Math.sin(rightAscension / 180.0d * Math.PI)))
						.normalize(SkyRenderer.DEPTH);
	}

	/**
	 * Clear the dynamic star list to start a new render
	 */
	public static void initDynamicStars() {
		dynamicStars.clear();
	}

	/**
	 * Add a dynamic star to draw list
	 *
	 * @param rightAscension The RA of the star in degrees
	 * @param declination    The declination of the star in degrees
	 * @param magnitude      The observed V magnitude of the star
	 * @param radius         The apparent radius of the star
	 * @param color          The color of the star
	 */
	public static void addDynamicStar(double rightAscension, double declination, double magnitude, double radius,
			Vector3f color) {
		Vector3f pos = getPosition(rightAscension, declination);
		Star star = new Star(pos, color, (float) magnitude, (float) radius);
		dynamicStars.add(star);
	}

	/**
	 * Add a dynamic star to draw list
	 *
	 * @param viewPos   The direction vector of the star
	 * @param magnitude The observed V magnitude of the star
	 * @param radius    The apparent radius of the star
	 * @param color     The color of the star
	 */
	public static void addDynamicStar(Vector3d viewPos, double magnitude, double radius, Vector3f color) {
		Vector3f pos = new Vector3f((float) viewPos.x, (float) viewPos.y, (float) viewPos.z).normalize(SkyRenderer.DEPTH);
		// This is the same axis change as in addLiveStar, so keep both in step. rotateZ returns
		// pos, so the negate flips the rotated vector.
		pos.y *= -1;
		pos.rotateX((float) Math.toRadians(23.45));
		pos.rotateZ(((float) Math.PI) / 2).negate();
		Star star = new Star(pos, color, (float) magnitude, (float) radius);
		dynamicStars.add(star);
	}

	/**
	 * Clear the live star list to start a new render
	 */
	public static void initLiveStars() {
		liveStars.clear();
	}

	/**
	 * Add a live star to draw list
	 *
	 * @param viewPos   The direction vector of the star
	 * @param magnitude The observed V magnitude of the star
	 * @param radius    The apparent radius of the star
	 * @param color     The color of the star
	 */
	public static void addLiveStar(Vector3d viewPos, double magnitude, double radius, Vector3f color) {
		Vector3f pos = new Vector3f((float) viewPos.x, (float) viewPos.y, (float) viewPos.z).normalize(SkyRenderer.DEPTH);
		pos.y *= -1;
		pos.rotateX((float) Math.toRadians(23.45));
		pos.rotateZ(((float) Math.PI) / 2).negate();
		Star star = new Star(pos, color, (float) magnitude, (float) radius);
		liveStars.add(star);
	}

	/**
	 * Add vertices for a given star
	 *
	 * @param bufferBuilder The active BufferBuilder
	 * @param pos           Position of a star's center
	 * @param color         Color of a star
	 * @param radius        How large the star appears in the model field
	 * @param rotation      Rotation of the star
	 * @param ra            Rotational offset from the star's position
	 */
	private static void genStarVertices(BufferBuilder bufferBuilder, Vector3f pos, Vector3f color, float radius,
			float rotation, float ra) {
		Quaternionf q = new Quaternionf();
		// The quad is built in the YZ plane facing along X, so turning -X onto pos orients it
		// along the star's direction before the spin about X.
		q.identity()
				.rotateTo(new Vector3f(-1, 0, 0), pos)
				.rotateX(rotation - ra);
		// The corners go around the square in order, as QUADS needs, with a half-width of radius.
		bufferBuilder.addVertex(new Vector3f(0.0f, radius, -radius).rotate(q).add(pos))
				.setColor(color.x, color.y, color.z, 1.0f);
		bufferBuilder.addVertex(new Vector3f(0.0f, radius, radius).rotate(q).add(pos))
				.setColor(color.x, color.y, color.z, 1.0f);
		bufferBuilder.addVertex(new Vector3f(0.0f, -radius, radius).rotate(q).add(pos))
				.setColor(color.x, color.y, color.z, 1.0f);
		bufferBuilder.addVertex(new Vector3f(0.0f, -radius, -radius).rotate(q).add(pos))
				.setColor(color.x, color.y, color.z, 1.0f);
	}
	
	/**
	 * Add a degenerate quad so the buffer is never empty.
	 * @param bufferBuilder The active BufferBuilder
	 */
	public static void genDummyVertices(BufferBuilder bufferBuilder) {
		// This zero-area, zero-colour quad draws nothing, but it keeps buildOrThrow from meeting
		// an empty builder.
		Vector3f pos = new Vector3f(0.0f, 0.0f, 0.0f);
		int color = 0;
		bufferBuilder.addVertex(pos).setColor(color);
		bufferBuilder.addVertex(pos).setColor(color);
		bufferBuilder.addVertex(pos).setColor(color);
		bufferBuilder.addVertex(pos).setColor(color);
	}

	/**
	 * Do the rendering on a star
	 *
	 * @param bufferBuilder The active BufferBuilder
	 * @param star          The object source for a star
	 * @param scale The scale factor for the render
	 * @param bonus The brightness bonus
	 */
	public static void renderStar(BufferBuilder bufferBuilder, Star star, float scale, float bonus) {
		// Find the magnitude with any bonuses
		double magn = star.magn + bonus;

		// Adjust for negative magnitudes
		if (magn < 0) magn = -Math.log1p(-magn);

		// Compute total observed brightness, and derive mean surface brightness
		float total = (float) Math.pow(options.brightnessPower, - magn);
		// Negative magnitudes were compressed above, so -1 becomes about -0.69. With
		// brightnessPower 2.512, magnitude 0 gives a total of 1 and magnitude 5 about 0.01. Radius
		// follows the square root, so quad area follows total brightness.
		float lightRadius = options.baseRadius * Mth.sqrt(total) * scale;
		if (star.radius > 0) {
			// For a resolved disk, the glow radius is measured beyond the disk.
			lightRadius -= star.radius;
		}
		// The quad never shrinks below the disk or the scaled minimum radius.
		float radius = Math.max(lightRadius, Math.max(star.radius, options.minimumRadius * scale));
		// When the quad is enlarged, brightness drops instead: a lightRadius of 0.05 against a
		// minimum of 0.1 gives 0.5. Reinhard then maps 1 to 0.5, so dim stars lean toward
		// baseStarColor.
		float brightness = Mth.clamp(lightRadius / radius, 0.0f, 1.0f);

		// Using a Reinhard distribution
		float purkinje = brightness / (brightness + 1.0f);

		// Determine render color, mixing the star color with the base color
		Vector3f renderColor = new Vector3f(baseStarColor)
				.lerp(new Vector3f(star.color)
						.mul(baseStarColor.x + (1.0f - baseStarColor.x) * purkinje,
								baseStarColor.y + (1.0f - baseStarColor.y) * purkinje,
								baseStarColor.z + (1.0f - baseStarColor.z) * purkinje),
								saturation);

		// Apply brightness to the render color.
		renderColor.mul(brightness);

		// Compute rotational offsets, using the rightAscension, to stabilize.
		float ra = star.pos.angleSigned(new Vector3f(0, 1, 0), new Vector3f(1, 0, 0));

		// Rotate the quad by magnitude, limited for resolved disks
		float rotation = (float) - magn * 2.0f * (float) Math.PI;
		// This applies only when the quad's half-width is under the square root of 2 times the
		// disk radius. The angle is then held between 0 and acos(disk / quad).
		if (star.radius > 0 && radius * radius < 2.0f * star.radius * star.radius) {
			rotation = Mth.clamp(rotation, 0.0f, (float) Math.acos(star.radius / radius));
		}

		// Convert radius from degrees to model units
		float tradius = SkyRenderer.DEPTH * (radius / 90.0f * ((float) Math.PI / 2));

		// Generate the vertices
		genStarVertices(bufferBuilder, star.pos, renderColor, tradius, rotation, ra);
	}

	/**
	 *	Cull out objects not in range.
	 *
	 * @param position The position vector of the object being rendered.
	 * @param region The position vector describing the region limit.
	 * @param regionSizeSquared The squared size of the region limit.
	 * @return True if the position is within the optional region.
	 */
	private static boolean inRegion(Vector3f position, Vector3f region, float regionSizeSquared) {
		// A missing position or region means no culling.
		return (position == null) || (region == null) || (position.distanceSquared(region) < regionSizeSquared);
	}

	/**
	 * Create a buffer full of rendered stars
	 *
	 * @param key The configuration for rendering
	 * @return The built mesh data
	 */
	private static MeshData renderBuffer(BufferKey key) {
		// Exclude magnitudes too dim to view with config limitations and bonus
		float maxMagn = (float) Astrocraft.CONFIG.magnitudeLimit - key.bonus;

		// Make a scaling factor from the zoom to keep sizes the same independent of
		// scaling
		float scale = 1.0f / key.scale;

		// Define the zoom sky region, if enabled.
		Vector3f region = (key.region != null) ? (new Vector3f(key.region.x, key.region.y, key.region.z)).normalize(SkyRenderer.DEPTH) : null;
		// This is a squared distance on the radius-100 sphere. At zoom 1 it is 50000, about 224
		// units, wider than the 200 diameter, so nothing is culled. At zoom 10 it is 500, about 22
		// units.
		float regionSize = 50000.0f * scale * scale;

		// Size limit below which objects are drawn as stars
		double resolutionSquared = getResolution() * getResolution() * scale * scale;

		// Set up the BufferBuilder, POSITION_COLOR indicates the buffer format
		BufferBuilder bufferBuilder = RenderUtils.setupBuffer(VertexFormat.Mode.QUADS,
				DefaultVertexFormat.POSITION_COLOR);

		// Add vertices
		switch(key.level) {
			// Stars pass while magn is at most limit minus bonus. A limit of 6 with a bonus of -5
			// admits stars down to 11.
			case LIVE:
				// Populate the Live buffer
				for (Star star : liveStars) {
					// NOTE: filter on magnitude.
					if (star.magn <= maxMagn) {
						renderStar(bufferBuilder, star, scale, key.bonus);
					}
				}
				break;
			case DYNAMIC:
				// Populate the Dynamic buffer
				for (Star star : dynamicStars) {
					// NOTE: filter on magnitude.
					if (star.magn <= maxMagn) {
						renderStar(bufferBuilder, star, scale, key.bonus);
					}
				}
				break;
			case STATIC:
				// Populate the Static buffer with DSO data
				for (DeepskyObject dso : DeepskyManager.getObjects()) {
					// Filter on magnitude and region
					if (!(dso.magnitude > maxMagn) && inRegion(dso.starPos, region, regionSize)) {
						// If unresolved, draw the object as a single star
						if (dso.getArea() <= resolutionSquared) {
							// An object is unresolved when its area is at most the scaled minimum
							// radius squared. Field stars are added either way.
							renderStar(bufferBuilder, dso.renderAsStar(), scale, key.bonus);
						}
						// Add the field stars contained in the DSO
						for (Star star : dso) {
							// NOTE: filter on magnitude and region.
							if (star.magn > maxMagn) {
								// This stops at the first star that is too dim, so each DSO must
								// yield its stars brightest first, or brighter ones after it are
								// dropped. Field stars are only reached when the DSO itself passes
								// the filters.
								break;
							}
							if (inRegion(star.pos, region, regionSize)) {
								renderStar(bufferBuilder, star, scale, key.bonus);
							}
						}
					}
				}
				break;
			default:
				break;
		}

		// These are added after all stars, so a buffer with no visible stars still builds.
		genDummyVertices(bufferBuilder);

		// Return the result
		return bufferBuilder.buildOrThrow();
	}

	/**
	 * Access the buffer for a key, regenerating it if dirty or live
	 *
	 * @param key The configuration for rendering
	 * @return The stars buffer, ready for rendering
	 */
	private static VertexBuffer getBuffer(BufferKey key) {
		// buffers and dirty always gain a key together, so dirty.get below finds an entry for
		// every known key.
		if (!buffers.containsKey(key)) {
			VertexBuffer buffer = new VertexBuffer(RenderUtils.getDynamicUsage());
			buffers.put(key, buffer);
			dirty.put(key, true);
		}

		// LIVE keys reupload on every fetch. The buffer must be bound for the upload and unbound
		// after it.
		if (dirty.get(key) || key.level == Level.LIVE) {
			VertexBuffer buffer = buffers.get(key);
			buffer.bind();
			buffer.upload(renderBuffer(key));
			VertexBuffer.unbind();
	
			dirty.put(key, false);
		}

		return buffers.get(key);
	}

	private static BufferKey genKey(Level level) {
		// Track the scaling from the zoom
		// Round to quantize the bonus, reducing frequency of buffer updates
		long scale = Math.round(SpyglassManager.getZoom());
		// Rounding the zoom and truncating the bonus toward zero (-4.7 becomes -4) means small
		// changes reuse the same cached buffer.
		long bonus = (long) (SpyglassManager.getMagnitudeBonus());

		// Track whether/how to region-limit by spyglass direction
		Vector3f dir = SpyglassManager.getEquatorialDirection().normalize(scale);
		// The direction has a length equal to the rounded zoom before it is truncated to ints. At
		// zoom 10 each component takes one of 21 values, so the cull region moves in coarse steps.
		// At higher zoom it follows the view more finely.
		Vector3i region = (SpyglassManager.isInUse() && Astrocraft.CONFIG.enableSpyglassCulling) ? new Vector3i((int) dir.x, (int) dir.y, (int) dir.z) : null;

		return new BufferKey(level, region, scale, bonus);
	}

	/**
	 * Access the buffer for a level, generating it if needed
	 *
	 * @return The stars buffer, ready for rendering
	 */
	public static VertexBuffer getBuffer(Level level) {
			return getBuffer(genKey(level));
	}

	private static void draw(VertexBuffer buffer, Matrix4f viewMatrix, Matrix4f projectionMatrix,
			ShaderInstance program) {
		
		buffer.bind();
		buffer.drawWithShader(viewMatrix, projectionMatrix, program);
		VertexBuffer.unbind();
	}
	/**
	 * Draw all the star types
	 *
	 * @param viewMatrix       Matrix for world rotation
	 * @param projectionMatrix Projection matrix
	 * @param program          Shader program
	 */
	public static void drawAll(Matrix4f viewMatrix, Matrix4f projectionMatrix, ShaderInstance program) {
		// All three buffers are fetched, and so rebuilt if needed, even when real stars are turned
		// off.
		VertexBuffer staticBuffer = getBuffer(Level.STATIC);
		VertexBuffer dynamicBuffer = getBuffer(Level.DYNAMIC);
		VertexBuffer liveBuffer = getBuffer(Level.LIVE);

		RenderUtils.useBlend(true, false);

		// Draw static and dynamic objects
		if (Astrocraft.CONFIG.enableRealStars) {
			draw(staticBuffer, viewMatrix, projectionMatrix, program);
		}
		draw(dynamicBuffer, viewMatrix, projectionMatrix, program);

		RenderUtils.useBlend(false, false);

		// Draw live objects
		draw(liveBuffer, viewMatrix, projectionMatrix, program);
	}

	/**
	 * Mark all buffers of a level to be redrawn
	 */
	public static void updateBuffers(Level level) {
		// Only keys already built are marked. Replacing a value for an existing key is not a
		// structural change, so calling put while iterating keySet is allowed.
		for (BufferKey key : dirty.keySet()) {
			if (key.level == level) {
				dirty.put(key, true);
			}
		}
	}
}
