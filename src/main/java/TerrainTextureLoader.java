/**
 * Builds terrain noise textures from data that NoiseSetup.prepare readies. With volume texture
 * support, it makes two 128x128x16 3D textures and possibly a third derived one. Otherwise it
 * makes two sets of 16 separate 128x128 2D slices. useGpuTextures records which group of fields is
 * filled, and the rest stay null.
 */
final class TerrainTextureLoader {
	Texture2D[] textureSetB;
	Texture3D textureB;
	Texture3D textureA;
	boolean useGpuTextures;
	Texture2D[] textureSetA;
	Texture3D textureC;

	TerrainTextureLoader(GlToolkit target) {
		textureB = null;
		textureA = null;
		textureSetB = null;
		textureSetA = null;
		textureC = null;
		useGpuTextures = target.volumeTexturesSupported;
		NoiseSetup.prepare((byte) 98, target);
		if (useGpuTextures) {
			byte[] texData = PairCheckerB.toByteArray(true, NoiseSource.primaryData, false);
			textureA = new Texture3D(target, PixelFormat.LUMINANCE_ALPHA, 128, 128, 16, texData);
			byte[] texData1 = PairCheckerB.toByteArray(true, CacheIndexes.secondaryData, false);
			textureB = new Texture3D(target, PixelFormat.LUMINANCE_ALPHA, 128, 128, 16, texData1);
			GlShaderSupport context = target.shaderSupport;
			// textureC is generated from the detail data through a temporary luminance texture. If
			// generation fails, textureC is released and left null, and the temporary texture is
			// released in both cases.
			if (context.supportsShader(35632)) {
				byte[] texData2 = PairCheckerB.toByteArray(true, RenderSlot.detailData, false);
				textureC = new Texture3D(target, PixelFormat.RGBA, 128, 128, 16, null);
				Texture3D tempTexture = new Texture3D(target, PixelFormat.LUMINANCE, 128, 128, 16, texData2);
				if (!context.generate(tempTexture, 2.0F, textureC, (byte) 76)) {
					textureC.release((byte) -122);
					textureC = null;
				} else {
					textureC.prepare((byte) -99);
				}
				tempTexture.release((byte) -122);
			}
		} else {
			textureSetA = new Texture2D[16];
			for (int i = 0; i < 16; i++) {
				// Each luminance-alpha slice is 128*128*2 = 32768 bytes, so slice 3 starts at
				// offset 98304.
				byte[] texData = RenderReset.copyRange(2 * (i * 128 * 128), 32768, NoiseSource.primaryData, (byte) 50);
				textureSetA[i] = new Texture2D(target, PixelFormat.LUMINANCE_ALPHA, 128, 128, true, texData, 0, 0);
			}
			textureSetB = new Texture2D[16];
			for (int i = 0; i < 16; i++) {
				byte[] texData = RenderReset.copyRange(2 * (16384 * i), 32768, CacheIndexes.secondaryData, (byte) 50);
				textureSetB[i] = new Texture2D(target, PixelFormat.LUMINANCE_ALPHA, 128, 128, true, texData, 0, 0);
			}
		}
	}
}
