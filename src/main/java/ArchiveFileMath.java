/** Splits a definition id into its file within the group: the low byte. */
final class ArchiveFileMath {
	static final int toUnsignedByte(int check, int key) {
		// For example 0x1234 gives file 0x34. The check argument is not read.
		return key & 0xff;
	}
}
