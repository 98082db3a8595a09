/**
 * Shares one BufferPool, created once when the class is first loaded.
 */
final class InterfaceScripts {
	static BufferPool pending = new BufferPool();
}
