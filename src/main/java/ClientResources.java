/**
 * Shared resources: the definition archive read by ObjectDefinitionLoader2, and the scratch
 * alpha texels of one 128 by 128 ground shadow texture.
 */
final class ClientResources {
	static OpcodeCache definitionArchive;
	static byte[] alphaScratch;
}
