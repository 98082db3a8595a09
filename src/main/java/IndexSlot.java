/**
 * Shared references to the idx14 and idx31 OpcodeCache archives, initially null.
 */
final class IndexSlot {
	static OpcodeCache idx14;
	static OpcodeCache idx31;
}
