/**
 * Holds a shared OpcodeCache and the FrameSetter, both null until assigned.
 */
final class FrameHost {
	static OpcodeCache idx13;
	static FrameSetter frameSetter;
}
