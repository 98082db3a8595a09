final class AudioPreferences {
	// 0 (silent) to 255 (full).
	static int musicVolume = 255;
}
