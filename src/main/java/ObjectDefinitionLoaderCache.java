/**
 * Static holder; cachedId stays -1 until a selection sets it.
 */
final class ObjectDefinitionLoaderCache {
	/** The item id sent with a component packet (GpuSprite.sendComponentPacket); -1 = none, nothing selects one yet. */
	static int cachedId = -1;
}
