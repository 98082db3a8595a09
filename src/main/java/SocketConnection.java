import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A connection over a socket. Writes go into a ring buffer of the given size that a writer thread
 * sends, so the game thread never blocks on the network; a send failure is kept for checkError.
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

	SocketConnection(Socket socket, int size) throws IOException {
		this.socket = socket;
		socket.setSoTimeout(30000);
		socket.setTcpNoDelay(true);
		in = socket.getInputStream();
		out = socket.getOutputStream();
		ring = new byte[size];
		counter++;
	}

	@Override
	final void write(int guard, int offset, int length, byte[] data) throws IOException {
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
			if (writer == null) {
				writer = new Thread(this, "connection writer");
				writer.setDaemon(true);
				writer.start();
			}
			notifyAll();
		}
	}

	@Override
	final void read(byte guard, int offset, int length, byte[] dest) throws IOException {
		if (closed)
			return;
		while (length > 0) {
			int count = in.read(dest, offset, length);
			if (count <= 0)
				throw new java.io.EOFException();
			offset += count;
			length -= count;
		}
	}

	@Override
	final int available(int guard) throws IOException {
		return closed ? 0 : in.available();
	}

	@Override
	final void flush(int guard) {
		synchronized (this) {
			notifyAll();
		}
	}

	@Override
	final void close(int guard) {
		synchronized (this) {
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
					error = failure;
					closed = true;
				}
				return;
			}
		}
	}
}
