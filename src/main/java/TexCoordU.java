final class TexCoordU {
	/** u of the last GlArrayBuffer.projectUvFromMatrix. */
	static float projectedU;
}
