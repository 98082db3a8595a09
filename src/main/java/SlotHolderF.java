/**
 * Holds one static OpcodeCache reference, idx23, null until assigned.
 */
final class SlotHolderF {
	static OpcodeCache idx23;
}
