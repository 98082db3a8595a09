final class ConfigKeyTableW {
	static OpcodeCache idx27;
	/** Sprite group id in index 8. */
	static int spriteFileId;
	/** The map size (tiles per axis) and plane count the map arrays were last allocated for. */
	static int sizeX, sizeY, planes;

	/**
	 * Called by MapRegionNode.resizeMapArrays after it reallocated the map arrays. Records the
	 * new size (the 6 is taken as a guard).
	 */
	static final void initialize(int guard, int sizeY, int sizeX, int planes) {
		// The arguments come sizeY before sizeX; swapping them at a call mixes up the axes.
		ConfigKeyTableW.sizeX = sizeX;
		ConfigKeyTableW.sizeY = sizeY;
		ConfigKeyTableW.planes = planes;
	}
}
