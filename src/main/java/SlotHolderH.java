/**
 * Holds one static OpcodeCache reference, idx22, null until assigned.
 */
final class SlotHolderH {
	static OpcodeCache idx22;
}
