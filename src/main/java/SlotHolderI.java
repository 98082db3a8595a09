/**
 * Holds one static OpcodeCache reference, idx1, null until assigned.
 */
final class SlotHolderI {
	static OpcodeCache idx1;
}
