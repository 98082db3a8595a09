/**
 * Holds one static OpcodeCache reference, null until assigned.
 */
final class MusicSource {
	static OpcodeCache archive;
}
