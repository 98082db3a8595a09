final class TexCoordV {
	/** v of the last GlArrayBuffer.projectUvFromMatrix. */
	static float projectedV;
}
