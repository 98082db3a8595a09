/**
 * Holds one static OpcodeCache reference, idx26, null until assigned.
 */
final class SlotHolderC {
	static OpcodeCache idx26;
}
