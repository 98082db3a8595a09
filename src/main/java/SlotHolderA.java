/**
 * Holds one static OpcodeCache reference, idx24, null until assigned.
 */
final class SlotHolderA {
	static OpcodeCache idx24;
}
