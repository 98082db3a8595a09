import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The server's checksum table (archive 255, group 255): the CRC and version of every index's
 * reference table. Body: index count (byte), then per index CRC (int) and version (int); the
 * rest is the signature, the SHA-256 of the body raised to the private exponent. A table whose
 * signature does not match is asked for again.
 */
final class ArchiveIndex {
	private final TileBoundsX worker;
	private final FileCache masterCache;
	private final BigInteger exponent;
	private final BigInteger modulus;
	private FileRequest request;
	private int[] crcs;

	ArchiveIndex(TileBoundsX worker, FileCache masterCache, BigInteger exponent, BigInteger modulus) {
		this.worker = worker;
		this.masterCache = masterCache;
		this.exponent = exponent;
		this.modulus = modulus;
	}

	/** Fetches and checks the table; true once it is in. */
	final boolean loadHeader(int guard) {
		// Once a table has passed the check, it is kept and never fetched again.
		if (crcs != null)
			return true;
		if (request == null) {
			// No request is made without a worker, or while worker.isLoadComplete(6) holds.
			if (worker == null || worker.isLoadComplete(6))
				return false;
			request = worker.enqueueFileRequest(255, 255, true, (byte) 0, 0);
			return false;
		}
		if (request.awaiting)
			return false;
		byte[] container = request.data.buffer;
		// Cleared before decoding, so a rejected table is asked for again on the next call.
		request = null;
		return decode(OpcodeCache.unpackContainer(container));
	}

	/** Reads the table body and checks its signature; false (nothing kept) when it does not match. */
	final boolean decode(byte[] table) {
		if (table == null || table.length < 1)
			return false;
		int count = table[0] & 0xff;
		// For example, 3 indexes give 1 + 3 * 8 = 25 body bytes. At least one signature byte must
		// follow them.
		int bodyLength = 1 + count * 8;
		if (table.length <= bodyLength)
			return false;
		byte[] signature = new byte[table.length - bodyLength];
		System.arraycopy(table, bodyLength, signature, 0, signature.length);
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			sha.update(table, 0, bodyLength);
			// Sign 1 reads the digest as a non-negative number, so it can match the modPow result.
			BigInteger expected = new BigInteger(1, sha.digest());
			// The signature raised to the stored exponent, mod modulus, must equal the body's
			// digest.
			if (!new BigInteger(1, signature).modPow(exponent, modulus).equals(expected))
				return false;
		} catch (Exception e) {
			// Any failure of the digest or the arithmetic counts as a mismatch.
			return false;
		}
		StreamBuffer body = new StreamBuffer(table);
		body.position = 1;
		int[] crcs = new int[count];
		for (int i = 0; i < count; i++) {
			crcs[i] = body.readInt();
			body.readInt(); // the table's version; its CRC already identifies it
		}
		// Set only after every CRC has been read, so crcs is either null or complete.
		this.crcs = crcs;
		return true;
	}

	/** The provider of index's groups, checked against this table. */
	final IndexProvider createProvider(int index, FileCache cache, boolean lowPriority) {
		// Throws if the table has not loaded yet, or if the index is past the table.
		if (crcs == null || index >= crcs.length)
			throw new IllegalStateException("no checksum for index " + index);
		return new IndexProvider(index, crcs[index], worker, masterCache, cache, lowPriority);
	}
}
