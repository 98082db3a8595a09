import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A connection over a socket. Writes go into a ring buffer of the given size that a writer thread
 * sends, so the game thread never blocks on the network; a send failure is kept for checkError.
 * A reader thread moves arriving bytes into an input ring of the same size, so available sees the
 * end of the stream (-1, once the bytes before it are read) when the server closes the connection.
 */
final class SocketConnection extends OpcodeTable65 implements Runnable {
	/** Connections opened since the counters were last reset. */
	static int counter;
	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private final byte[] ring;
	private int head;
	private int tail;
	private boolean closed;
	private IOException error;
	private Thread writer;
	private final byte[] input;
	private int inputStart;
	private int inputCount;
	/** Why the input ended (the server closed the connection, or a read failed), or null. */
	private IOException inputEnd;

	SocketConnection(Socket socket, int size) throws IOException {
		this.socket = socket;
		// A read blocks for at most 30 s. receive treats the timeout as "no data" and loops back
		// to check closed.
		socket.setSoTimeout(30000);
		// Small packets are sent at once instead of being held back by Nagle's algorithm.
		socket.setTcpNoDelay(true);
		in = socket.getInputStream();
		out = socket.getOutputStream();
		// tail == head means empty, so at most size - 1 bytes can be waiting to be sent.
		ring = new byte[size];
		input = new byte[size];
		counter++;
		Thread reader = new Thread(this::receive, "connection reader");
		reader.setDaemon(true);
		reader.start();
	}

	@Override
	final void write(int guard, int offset, int length, byte[] data) throws IOException {
		// A failure from the writer thread is thrown on the next write. After close, writes are
		// dropped without error.
		checkError(guard);
		if (closed)
			return;
		synchronized (this) {
			for (int index = 0; index < length; index++) {
				ring[tail] = data[offset + index];
				tail = (tail + 1) % ring.length;
				if (tail == head)
					throw new IOException("send buffer full");
			}
			// The writer thread starts on the first write.
			if (writer == null) {
				writer = new Thread(this, "connection writer");
				writer.setDaemon(true);
				writer.start();
			}
			notifyAll();
		}
	}

	@Override
	final synchronized void read(byte guard, int offset, int length, byte[] dest) throws IOException {
		// Blocks until length bytes are copied. If the connection is closed meanwhile, it returns
		// without error and dest may be only partly filled.
		while (length > 0 && !closed) {
			if (inputCount == 0) {
				// Bytes that arrived before the end are still delivered; the end is thrown only
				// once the ring is empty.
				if (inputEnd != null)
					throw inputEnd;
				try {
					wait();
				} catch (InterruptedException stop) {
					throw new java.io.InterruptedIOException();
				}
				continue;
			}
			// The copy stops at the ring's end, and the next pass continues from 0. Example: size
			// 8, start 6 and 5 bytes wanted gives copies of 2 and then 3.
			int count = Math.min(length, Math.min(inputCount, input.length - inputStart));
			System.arraycopy(input, inputStart, dest, offset, count);
			inputStart = (inputStart + count) % input.length;
			inputCount -= count;
			offset += count;
			length -= count;
			// Wakes the reader thread, which may be waiting for free space.
			notifyAll();
		}
	}

	/** Bytes that have arrived; -1 once the input has ended and all bytes before the end are read. */
	@Override
	final synchronized int available(int guard) throws IOException {
		if (closed)
			return 0;
		return inputCount == 0 && inputEnd != null ? -1 : inputCount;
	}

	/** The reader thread: fills the input ring until the stream ends, a read fails or the connection is closed. */
	private void receive() {
		// Each read asks for at most the free space, so arriving bytes never overwrite unread
		// ones.
		byte[] chunk = new byte[input.length];
		try {
			while (true) {
				int space;
				synchronized (this) {
					while ((space = input.length - inputCount) == 0 && !closed)
						wait();
					if (closed)
						return;
				}
				int count;
				try {
					count = in.read(chunk, 0, space);
				} catch (java.net.SocketTimeoutException quiet) {
					continue; // the server has sent nothing for a while: not an end
				}
				if (count < 0)
					throw new java.io.EOFException("connection closed by the server");
				synchronized (this) {
					// New bytes go after the unread ones, wrapping modulo the ring size.
					for (int index = 0; index < count; index++)
						input[(inputStart + inputCount + index) % input.length] = chunk[index];
					inputCount += count;
					notifyAll();
				}
			}
		} catch (IOException failure) {
			synchronized (this) {
				// From now on read throws this once the ring is empty, and available returns -1.
				inputEnd = failure;
				notifyAll();
			}
		} catch (InterruptedException stop) {
			/* the thread ends */
		}
	}

	@Override
	final void flush(int guard) {
		synchronized (this) {
			// Only wakes the writer; it does not wait for the bytes to be sent.
			notifyAll();
		}
	}

	@Override
	final void close(int guard) {
		synchronized (this) {
			// closed stops both threads. Closing the socket also ends a reader blocked in in.read.
			closed = true;
			notifyAll();
		}
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	@Override
	final void checkError(int guard) throws IOException {
		IOException failure;
		synchronized (this) {
			failure = error;
			// Cleared, so each failure is thrown only once.
			error = null;
		}
		if (failure != null)
			throw failure;
	}

	@Override
	public final void run() {
		byte[] chunk = new byte[ring.length];
		while (true) {
			int count;
			synchronized (this) {
				while (head == tail && !closed) {
					try {
						wait();
					} catch (InterruptedException ignored) {
					}
				}
				if (closed)
					return;
				// The whole ring is drained under the lock and sent outside it, so writers are not
				// blocked during the network write.
				count = 0;
				while (head != tail) {
					chunk[count++] = ring[head];
					head = (head + 1) % ring.length;
				}
			}
			try {
				out.write(chunk, 0, count);
				out.flush();
			} catch (IOException failure) {
				synchronized (this) {
					// Kept for checkError. Setting closed makes later writes do nothing.
					error = failure;
					closed = true;
				}
				return;
			}
		}
	}
}
