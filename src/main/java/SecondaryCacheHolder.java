/**
 * Holds a 64-built KeyedCache and a CameraMap, spriteSetDataC, that stays null until set.
 */
final class SecondaryCacheHolder {
	static KeyedCache cache = new KeyedCache(64);
	static CameraMap spriteSetDataC;
}
