final class ScriptState {
	// Sound bank being prepared for the pending music track.
	static OpcodeHolder pendingSoundBank;
	// Camera angle set with the view mode.
	static int angle;
}
