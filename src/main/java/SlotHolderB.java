/**
 * Holds one static OpcodeCache reference, idx25, null until assigned.
 */
final class SlotHolderB {
	static OpcodeCache idx25;
}
