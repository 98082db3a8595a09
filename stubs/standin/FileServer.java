// Stand-in for the game server's file-request service, which feeds the client's disk cache.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;

/**
 * One file-request connection (the client's TileBoundsX worker). After the handshake (opcode 15
 * and the revision, answered 0, or 6 for another revision) the client sends 4-byte packets:
 * 0/1 a request (normal/priority) of archive byte + group short, 2/3 logged in/out, 4 an XOR key
 * for all later answer bytes, 6 init, 7 ping. An answer is archive byte, group short, the
 * container's compression byte (| 0x80 for a normal request), its length int, then the rest of
 * the container; every 512 bytes of the answer a 0xFF byte starts the next block.
 */
final class FileServer {
	private final DiskCache cache;
	private final BigInteger privateExponent;
	private final BigInteger modulus;

	FileServer(DiskCache cache, BigInteger privateExponent, BigInteger modulus) {
		this.cache = cache;
		this.privateExponent = privateExponent;
		this.modulus = modulus;
	}

	void serve(Socket socket, DataInputStream in, int revision) throws IOException {
		OutputStream out = socket.getOutputStream();
		if (revision != StandInServer.REVISION) {
			StandInServer.log("file server: revision " + revision + " refused");
			out.write(6);
			return;
		}
		out.write(0);
		out.flush();
		int key = 0;
		byte[] packet = new byte[4];
		for (;;) {
			in.readFully(packet);
			int opcode = packet[0] & 0xff;
			int archive = packet[1] & 0xff;
			int group = (packet[2] & 0xff) << 8 | packet[3] & 0xff;
			if (opcode == 0 || opcode == 1) {
				byte[] answer = answer(archive, group, opcode == 0);
				StandInServer.log("file request " + archive + "/" + group + (opcode == 1 ? " (priority)" : "") + (answer == null ? ": not in the cache" : ": " + answer.length + " bytes"));
				if (answer == null)
					continue; // the client waits for it until its connection times out
				if (key != 0)
					for (int i = 0; i < answer.length; i++)
						answer[i] ^= key;
				out.write(answer);
				out.flush();
			} else if (opcode == 4) {
				key = archive;
			} else if (opcode != 2 && opcode != 3 && opcode != 6 && opcode != 7) {
				StandInServer.log("file server: unknown opcode " + opcode + ", closing");
				return;
			}
		}
	}

	/** The answer bytes for archive/group, null if the cache lacks it. */
	byte[] answer(int archive, int group, boolean normal) throws IOException {
		byte[] container;
		if (archive == 255 && group == 255) {
			try {
				container = Buf.container(cache.checksumTable(privateExponent, modulus), false);
			} catch (Exception e) {
				throw new IOException(e);
			}
		} else {
			container = cache.read(archive, group);
		}
		if (container == null || container.length < 5)
			return null;
		int length = Buf.containerLength(container);
		Buf out = new Buf(length + 3 + length / 511);
		out.writeByte(archive).writeShort(group).writeByte(container[0] & 0x7f | (normal ? 0x80 : 0));
		for (int i = 1; i < length; i++) {
			if (out.position % 512 == 0)
				out.writeByte(0xff);
			out.writeByte(container[i]);
		}
		return out.toArray();
	}
}
