import java.io.IOException;

/** A byte stream connection to a server (the game, login or file connection). */
abstract class OpcodeTable65 {
	static IncomingPacket incomingOpcode = new IncomingPacket(75, -2);

	/** Queues length bytes of data from offset for sending. */
	abstract void write(int guard, int offset, int length, byte[] data) throws IOException;

	/** Reads exactly length bytes into dest at offset. */
	abstract void read(byte guard, int offset, int length, byte[] dest) throws IOException;

	/** Bytes that can be read without blocking. */
	abstract int available(int guard) throws IOException;

	/** Sends what is queued now. */
	abstract void flush(int guard);

	/**
	 * Ends the connection.
	 */
	abstract void close(int guard);

	/** Throws the error the sending side met, if any. */
	abstract void checkError(int guard) throws IOException;
}
