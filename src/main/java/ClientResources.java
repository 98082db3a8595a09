/**
 * Shared resources: the particle archive (index 27, set at loading by DepthFormatHolder.initDepth) read by ObjectDefinitionLoader2, and the scratch
 * alpha texels of one 128 by 128 ground shadow texture.
 */
final class ClientResources {
	static OpcodeCache definitionArchive;
	/**
	 * It must hold at least 128 * 128 = 16384 bytes for one texture.
	 */
	static byte[] alphaScratch;
}
