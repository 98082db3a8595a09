final class RenderGlobals {
	/** Shared 4x4 column-major matrix scratch filled by FloatMatrix.toFloatArray/toRotationArray. */
	static float[] matrixBuffer = new float[16];
	static int selectedIndex = -1;
}
