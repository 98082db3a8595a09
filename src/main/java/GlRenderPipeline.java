/**
 * Sets up a cube-map specular pass on extra texture units. When the toolkit supports cube
 * textures, the constructor builds three 64-pixel cube maps whose alpha falls off with exponents
 * 96, 36 and 12. Toolkits with fewer than three texture units get the simple path, which uses a
 * lower peak. enable routes unit 1 to camera-reflection texture coordinates and, outside simple
 * mode, configures unit 2 as well; disable undoes this, and bindLayer swaps the map on unit 1
 * while active. Each setup path ends by reselecting unit 0.
 */
final class GlRenderPipeline extends RenderPipeline {
	private boolean simple;
	private CubeTextureHandle[] textures;
	private boolean active = false;
	static int[] intTable = new int[8];
	static int enableCount = 0;
	static int disableCount = 0;
	static int configureCount = 0;
	static int bindTextureCount = 0;
	static int bindLayerCount = 0;
	static int queryCount = 0;
	static byte[] byteTable = new byte[] { (byte) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 8, (byte) 0, (byte) 0, (byte) 8 };
	static int activeCount = 0;

	@Override
	final void configure(boolean dummy, int dummy2) {
		if (dummy2 != -18)
			this.configure(false, -59);
		this.display.setCombineOperations(false, CombineOperation.REPLACE, CombineOperation.MODULATE);
		configureCount++;
	}

	@Override
	final void enable(boolean dummy1, int dummy2) {
		// Without cube maps, or when dummy1 is false, only unit 0's colour argument is set and
		// active stays as it was.
		if (this.textures != null && dummy1) {
			this.display.setActiveTextureUnit(1, -26328);
			this.display.setTexCoordSource(14433, TexCoordSource.CAMERA_REFLECTION);
			// Sets the texture matrix to a 1024-unit (22.5 degree) rotation about X: a fixed tilt of the
			// reflection lookup.
			this.display.getTextureMatrix((byte) -26).XA(1024);
			this.display.setTextureTransform(TextureTransform.COUNT3, (byte) -6);
			// Simple mode sets up unit 1 alone, while the full mode also configures unit 2 and
			// binds the default texture there.
			if (!this.simple) {
				this.display.setCombineOperations(false, CombineOperation.MODULATE, CombineOperation.REPLACE);
				this.display.setAlphaArgument(false, -121, 0, TextureArgument.CURRENT);
				this.display.setActiveTextureUnit(2, -26328);
				this.display.setCombineOperations(false, CombineOperation.REPLACE, CombineOperation.ADD);
				this.display.setAlphaArgument(false, -121, 0, TextureArgument.CURRENT);
				this.display.setColourArgument(true, 1, false, -21480, TextureArgument.CURRENT);
				this.display.setColourArgument(false, 0, false, -21480, TextureArgument.DIFFUSE);
				this.display.bindResource(this.display.defaultTexture, -2);
			} else {
				this.display.setCombineOperations(false, CombineOperation.REPLACE, CombineOperation.ADD);
				this.display.setColourArgument(true, 0, false, -21480, TextureArgument.TEXTURE);
				this.display.setColourArgument(false, 0, false, -21480, TextureArgument.DIFFUSE);
			}
			this.display.setActiveTextureUnit(0, -26328);
			// disable and bindLayer test this flag, so they touch units 1 and 2 only after enable
			// has set them up.
			this.active = true;
		} else
			this.display.setColourArgument(false, 0, false, -21480, TextureArgument.DIFFUSE);
		if (dummy2 > 37)
			enableCount++;
	}

	@Override
	final void disable(int dummy) {
		// Undoing returns unit 1 to vertex texture coordinates, with no texture bound and no
		// texture transform.
		if (this.active) {
			this.display.setActiveTextureUnit(1, -26328);
			this.display.bindResource(null, -2);
			this.display.setTexCoordSource(14433, TexCoordSource.VERTEX);
			this.display.clearTextureTransform(-9396);
			if (!this.simple) {
				this.display.setCombineOperations(false, CombineOperation.MODULATE, CombineOperation.MODULATE);
				this.display.setAlphaArgument(false, -121, 0, TextureArgument.TEXTURE);
				this.display.setActiveTextureUnit(2, -26328);
				this.display.setCombineOperations(false, CombineOperation.MODULATE, CombineOperation.MODULATE);
				this.display.setAlphaArgument(false, -121, 0, TextureArgument.TEXTURE);
				this.display.setAlphaArgument(false, -121, 1, TextureArgument.CURRENT);
				this.display.setColourArgument(false, 0, false, -21480, TextureArgument.TEXTURE);
				this.display.bindResource(null, -2);
			} else {
				this.display.setCombineOperations(false, CombineOperation.MODULATE, CombineOperation.MODULATE);
				this.display.setAlphaArgument(false, -121, 0, TextureArgument.TEXTURE);
				this.display.setColourArgument(false, 0, false, -21480, TextureArgument.TEXTURE);
			}
			this.display.setActiveTextureUnit(0, -26328);
			this.active = false;
		} else
			this.display.setColourArgument(false, 0, false, -21480, TextureArgument.TEXTURE);
		if (dummy <= 32)
			this.simple = true;
		disableCount++;
		// Both branches end here, leaving unit 0 combining by MODULATE.
		this.display.setCombineOperations(false, CombineOperation.MODULATE, CombineOperation.MODULATE);
	}

	@Override
	final void bindTexture(int unit, int type, TextureHandle texture) {
		this.display.bindResource(texture, -2);
		bindTextureCount++;
		// Type 8 also sets the unit's layer state to 1.
		if (type == 8)
			this.display.setLayerState(unit, 1);
	}

	static final int queryCaps(int dummy) {
		queryCount++;
		if (dummy != 23384)
			return -91;
		return LinkableNode.countMatchingEntries((byte) -6, false);
	}

	@Override
	final boolean isActive(byte dummy) {
		activeCount++;
		if (dummy != 75)
			return false;
		return true;
	}

	@Override
	final void bindLayer(int dummy1, int layer, int dummy3) {
		if (this.active) {
			this.display.setActiveTextureUnit(1, -26328);
			// layer is 1-based: 1 selects the exponent-96 map and 3 the exponent-12 map, and any
			// other value throws ArrayIndexOutOfBoundsException.
			this.display.bindResource(this.textures[layer - 1], -2);
			this.display.setActiveTextureUnit(0, -26328);
		}
		if (dummy1 != -16595)
			intTable = null;
		bindLayerCount++;
	}

	public static void clearTables(int dummy) {
		byteTable = null;
		intTable = null;
		int i = 40 / ((dummy - -76) / 44);
	}

	GlRenderPipeline(AcceleratedToolkit displayImpl) {
		super(displayImpl);
		// Without cube texture support, textures stays null and enable takes its fallback branch.
		if (displayImpl.supportsCubeTextures()) {
			this.simple = displayImpl.textureUnitCount < 3;
			// This is the peak alpha, for a texel facing the axis head-on: 48 in simple mode and
			// 127 otherwise.
			int maskValue = this.simple ? 48 : 127;
			int[][] buffer12 = new int[6][64 * 64];
			int[][] buffer96 = new int[6][64 * 64];
			int[][] buffer36 = new int[6][64 * 64];
			int p = 0;
			// specular highlight cube maps with exponents 96, 36 and 12, stored in the alpha channel
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) {
					// Pixel indices map to [-1, 1): x = 0 gives -1, 32 gives 0 and 63 gives
					// 0.96875.
					float nx = 2.0F * x / 64.0F - 1.0F;
					float ny = 2.0F * y / 64.0F - 1.0F;
					// Normalises the direction (nx, ny, 1). At the centre scale is 1; at the
					// corner nx = ny = -1 it is 1/sqrt(3), about 0.577.
					float scale = (float) (1.0 / Math.sqrt(1.0F + nx * nx + ny * ny));
					float face0 = -nx * scale;
					float face1 = nx * scale;
					float face2 = ny * scale;
					float face3 = -ny * scale;
					float face4 = scale;
					float face5 = -scale;
					// Each face takes one signed component of the normalised direction as its
					// cosine.
					for (int face = 0; face < 6; face++) {
						float value = 0.0F;
						if (face == 0)
							value = face0;
						else if (face == 1)
							value = face1;
						else if (face == 2)
							value = face2;
						else if (face == 3)
							value = face3;
						else if (face == 4)
							value = face4;
						else if (face == 5)
							value = face5;
						int v12;
						int v36;
						int v96;
						// Zeroing non-positive values keeps the even exponents from turning
						// backward directions into highlights.
						if (value > 0.0F) {
							// Higher exponents narrow the highlight: with value 0.9 and peak 127,
							// exponent 12 gives 35, 36 gives 2 and 96 gives 0.
							v96 = (int) (maskValue * Math.pow(value, 96.0));
							v36 = (int) (maskValue * Math.pow(value, 36.0));
							v12 = (int) (maskValue * Math.pow(value, 12.0));
						} else {
							v96 = 0;
							v36 = 0;
							v12 = 0;
						}
						// Shifting by 24 puts the intensity in the top byte and leaves the other
						// three bytes zero.
						buffer96[face][p] = v96 << 24;
						buffer36[face][p] = v36 << 24;
						buffer12[face][p] = v12 << 24;
					}
					p++;
				}
			}
			this.textures = new CubeTextureHandle[3];
			// The textures run sharpest first, which is the order bindLayer's 1-based layer
			// follows.
			this.textures[0] = displayImpl.createCubeTexture((byte) 113, false, 64, buffer96);
			this.textures[1] = displayImpl.createCubeTexture((byte) 118, false, 64, buffer36);
			this.textures[2] = displayImpl.createCubeTexture((byte) 104, false, 64, buffer12);
		}
	}
}
