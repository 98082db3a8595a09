final class ScriptState {
	// Sound bank being prepared for the pending music track.
	static SoundBank pendingSoundBank;
	// Camera angle set with the view mode.
	static int angle;
}
