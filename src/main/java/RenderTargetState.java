final class RenderTargetState {
	/** Shadow colour to restore after a </shad> tag. */
	static int decodeState = -1;
}
