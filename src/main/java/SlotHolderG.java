/**
 * Holds two static references, an OpcodeCache idx20 and a VarpCache.
 */
final class SlotHolderG {
	static OpcodeCache idx20;
	static VarpCache varpCache;
}
