/**
 * The settings kept in the preferences file; GraphicsPreferences reads them (versions 0-22) and
 * applies the presets. writeSettings writes the newest layout (version 22).
 */
abstract class Preferences {
	/**
	 * Written as the first byte of the file, and the reader picks its layout by this number. Any
	 * change to the order or size of the writes below therefore needs a new number.
	 */
	static final int VERSION = 22;
	int renderScale;
	boolean enabledFlag;
	boolean textureFiltering;
	boolean hdEnabled;
	boolean shadowsEnabled;
	int lightingMode;
	boolean fogEnabled;
	boolean reflectionsEnabled;
	boolean bloomEnabled;
	int textureQuality;
	int shadowQuality;
	boolean vsyncEnabled;
	boolean highResTextures;
	boolean waterEnabled;
	boolean particlesEnabled;
	int mode;
	int storedMode;
	boolean flagD;
	int volumeA, volumeB, volumeC, volumeD, volumeE;
	int widthValue, heightValue;
	int savedInt;
	int savedMode;
	boolean overrideFlag;
	boolean flagB;
	int anisotropyLevel;
	boolean softShadows;
	boolean flagC;
	boolean autoDetect;
	int toolkit;
	int scaleMode;
	boolean antialiasEnabled;
	int presetLevel;
	int featureLevel;
	int extraLevel;
	/** Set while loading when a safe-mode entry was found; not stored in the file. */
	boolean soundKeyFound;

	/**
	 * Writes 46 bytes in a fixed order. Each value takes one byte except widthValue and
	 * heightValue (two bytes each) and savedInt (four bytes), and booleans become 0 or 1.
	 * storedMode and soundKeyFound are not written. The order must match what the loader reads for
	 * this version.
	 */
	final void writeSettings(StreamBuffer buffer, byte token) {
		buffer.writeByte(VERSION);
		buffer.writeByte(renderScale);
		buffer.writeByte(enabledFlag ? 1 : 0);
		buffer.writeByte(textureFiltering ? 1 : 0);
		buffer.writeByte(hdEnabled ? 1 : 0);
		buffer.writeByte(shadowsEnabled ? 1 : 0);
		// Only whether lightingMode is non-zero goes here; its full value is written again after
		// flagC.
		buffer.writeByte(lightingMode == 0 ? 0 : 1);
		buffer.writeByte(fogEnabled ? 1 : 0);
		buffer.writeByte(reflectionsEnabled ? 1 : 0);
		buffer.writeByte(bloomEnabled ? 1 : 0);
		buffer.writeByte(textureQuality);
		buffer.writeByte(shadowQuality);
		buffer.writeByte(vsyncEnabled ? 1 : 0);
		buffer.writeByte(highResTextures ? 1 : 0);
		buffer.writeByte(waterEnabled ? 1 : 0);
		buffer.writeByte(particlesEnabled ? 1 : 0);
		buffer.writeByte(mode);
		buffer.writeByte(flagD ? 1 : 0);
		buffer.writeByte(volumeA);
		buffer.writeByte(volumeB);
		buffer.writeByte(volumeC);
		buffer.writeByte(volumeD);
		buffer.writeByte(volumeE);
		buffer.writeShort(widthValue);
		buffer.writeShort(heightValue);
		// This value does not come from this object: the current global DebugFlag.rendererMode is
		// stored in this place in the file.
		buffer.writeByte(DebugFlag.rendererMode);
		buffer.writeInt(savedInt);
		buffer.writeByte(savedMode);
		buffer.writeByte(overrideFlag ? 1 : 0);
		buffer.writeByte(flagB ? 1 : 0);
		buffer.writeByte(anisotropyLevel);
		buffer.writeByte(softShadows ? 1 : 0);
		buffer.writeByte(flagC ? 1 : 0);
		buffer.writeByte(lightingMode);
		buffer.writeByte(autoDetect ? 1 : 0);
		buffer.writeByte(toolkit);
		buffer.writeByte(scaleMode);
		buffer.writeByte(antialiasEnabled ? 1 : 0);
		buffer.writeByte(presetLevel);
		buffer.writeByte(featureLevel);
		buffer.writeByte(extraLevel);
	}

	/** The screen size mode: 0 full size, 1 at most 1024x768, 2 at most 800x600. */
	final int getMode(int index, boolean check) {
		// Returns the stored mode as it is; index and check play no part in the result.
		return mode;
	}
}
