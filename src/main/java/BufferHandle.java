/**
 * A device buffer whose size in bytes can be asked.
 */
interface BufferHandle {
	int getSize(byte check);
}
