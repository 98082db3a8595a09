/**
 * First luminance-alpha noise volume of the terrain textures (128 by 128 by 16 texels, two bytes
 * each), made by NoiseSetup.
 */
final class NoiseSource {
	/**
	 * 128 by 128 by 16 texels at two bytes each makes 524288 bytes.
	 */
	static byte[] primaryData;
}
