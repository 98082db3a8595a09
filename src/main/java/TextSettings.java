final class TextSettings {
	// 0 draws overhead text with its colour and effect, anything else plain yellow.
	static int effectsMode;
}
