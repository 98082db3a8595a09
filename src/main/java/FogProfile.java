/**
 * Moves the fog start further out so more of the scene stays clear, capped so a fade band remains
 * before fogEnd. As CameraState2.zoomLevel rises past 128, the clear share of fogEnd and the width
 * of that band blend toward tighter values.
 */
final class FogProfile {

	private static final float CLEAR_START_FRACTION = 0.9f;

	private static final float MIN_FADE_DISTANCE = 240f;

	private static final int ZOOM_OUT_FOG_BLEND_START = 128;

	private static final float MAX_ZOOM_CLEAR_START_FRACTION = 0.965f;

	private static final float MAX_ZOOM_MIN_FADE_DISTANCE = 96f;

	private FogProfile() {
	}

	static float adjustStart(float baseStart, float fogEnd, float cameraDepth) {
		if (fogEnd <= 0.0f) {
			return baseStart;
		}
		if (baseStart >= fogEnd) {
			return baseStart;
		}
		float zoomFogBlend = zoomOutFogBlend();
		float clearStartFraction = interpolate(CLEAR_START_FRACTION, MAX_ZOOM_CLEAR_START_FRACTION, zoomFogBlend);
		float minFadeDistance = interpolate(MIN_FADE_DISTANCE, MAX_ZOOM_MIN_FADE_DISTANCE, zoomFogBlend);
		// Example at zoom 128 or less: fogEnd 3000, baseStart 1000 and cameraDepth 500 give
		// max(1000, 500, 2700) = 2700, which is below the cap of 3000 - 240 = 2760.
		float adjustedStart = Math.max(Math.max(baseStart, cameraDepth), fogEnd * clearStartFraction);
		float maxAdjustedStart = fogEnd - minFadeDistance;
		// When the camera sits past the cap, the cap becomes max(cameraDepth, fogEnd - 1), so the
		// start never falls behind the camera.
		if (maxAdjustedStart < cameraDepth) {
			maxAdjustedStart = Math.max(cameraDepth, fogEnd - 1.0f);
		}
		if (adjustedStart > maxAdjustedStart) {
			adjustedStart = maxAdjustedStart;
		}
		return adjustedStart;
	}

	private static float zoomOutFogBlend() {
		if (CameraState2.zoomLevel <= ZOOM_OUT_FOG_BLEND_START) {
			return 0.0f;
		}
		// zoom distance over which the fog blends from near to far settings
		int blendRange = 64;
		if (blendRange <= 0) {
			return 1.0f;
		}
		// Zoom 160 gives (160 - 128) / 64 = 0.5; zoom 192 and beyond give 1.
		float blend = (float) (CameraState2.zoomLevel - ZOOM_OUT_FOG_BLEND_START) / (float) blendRange;
		if (blend > 1.0f) {
			return 1.0f;
		}
		return blend;
	}

	private static float interpolate(float start, float end, float fraction) {
		return start + ((end - start) * fraction);
	}
}
