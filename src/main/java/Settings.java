final class Settings {
	static Settings current = new Settings();
	boolean overlayModelsEnabled = true;
	// Music volume preference, 0 (off) to 255; the title music plays at it.
	int viewportMode = 255;
	// Sound effect volume preference, 0 (off) to 255.
	int level = 255;
}
