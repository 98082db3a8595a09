/**
 * A texture definition as the texture provider (MeshSource.getTile) describes it. Flags tell the
 * toolkits how to load, filter and draw it; scaleX/scaleY are its scroll speeds.
 */
final class TerrainTile {
	int id;
	boolean hidden;
	/** Drawn as its average colour only (no texels). */
	boolean colourOnly;
	boolean noTexture;
	boolean transparent;
	boolean translucent;
	/** Stored at 64x64 instead of the provider's size. */
	boolean fixedSize;
	boolean unscaled;
	boolean filtered;
	boolean useFloatPixels;
	boolean usePackedPixels;
	boolean packed;
	int mipmapped;
	boolean repeatX;
	boolean repeatY;
	/**
	 * The colour used when colourOnly is set.
	 */
	int averageColour;
	int scaleX;
	int scaleY;
	int tintAlpha;
	int tintMode;
	int brightness;
	int effectType;
	byte minFilter;
	byte magFilter;
	boolean clampU;
	boolean clampV;
	byte wrapS;
	byte wrapT;
	byte anisotropy;
	int lodBias;
	int maxLevel;
	boolean sharp;
	boolean linear;
}
