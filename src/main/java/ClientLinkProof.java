/*
 * Derives a 64-bit proof from a validity time, an int array, client and server values and a nonce.
 * These are fed into SHA-256 in a set order between two fixed long constants and a fixed revision
 * number, and the first 8 digest bytes are kept. The update helpers write ints as 4 and longs as 8
 * big-endian bytes and length-prefix the string, so the same inputs always yield the same byte
 * stream. If anything in the hashing throws, compute instead returns a separate arithmetic mix of
 * the inputs.
 */
import java.security.MessageDigest;

final class ClientLinkProof {
    private static final long LINK_SECRET_A = 5215580064249688372L;
    private static final long LINK_SECRET_B = 1393753992385309936L;
    private static final int LINK_REVISION = 614;

    private ClientLinkProof() {
    }

    static long compute(
            long validUntil,
            int[] words,
            long clientA,
            String clientB,
            long nonce,
            long serverA) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The result depends on this exact order; swapping two fields changes the proof even
            // when the values are the same.
            updateLong(digest, LINK_SECRET_A);
            updateInt(digest, LINK_REVISION);
            updateLong(digest, validUntil);
            // A null array adds no bytes, so it hashes the same as an empty one.
            if (words != null) {
                for (int word : words) {
                    updateInt(digest, word);
                }
            }
            updateLong(digest, clientA);
            updateString(digest, clientB);
            updateLong(digest, nonce);
            updateLong(digest, serverA);
            updateLong(digest, LINK_SECRET_B);

            byte[] hash = digest.digest();
            long proof = 0L;
            // Packs the first 8 digest bytes big-endian, e.g. 01 02 03 04 05 06 07 08 gives
            // 0x0102030405060708; the mask keeps a byte's sign bit from spreading.
            for (int i = 0; i < 8; i++) {
                proof = (proof << 8) | (hash[i] & 0xFFL);
            }
            return proof;
        } catch (Exception e) {
            // The fallback never touches SHA-256, so for the same inputs it gives a different
            // value from the hashed path.
            long proof = 0x5b36edb0475e9dc4L ^ validUntil ^ clientA ^ nonce ^ serverA;
            if (words != null) {
                for (int word : words) {
                    proof = proof * 6364136223846793005L + word;
                }
            }
            if (clientB != null) {
                for (int i = 0; i < clientB.length(); i++) {
                    proof = proof * 1315423911L + clientB.charAt(i);
                }
            }
            return proof;
        }
    }

    private static void updateInt(MessageDigest digest, int value) {
        // Writes the most significant byte first, e.g. 258 becomes 00 00 01 02.
        digest.update((byte) (value >> 24));
        digest.update((byte) (value >> 16));
        digest.update((byte) (value >> 8));
        digest.update((byte) value);
    }

    private static void updateLong(MessageDigest digest, long value) {
        digest.update((byte) (value >> 56));
        digest.update((byte) (value >> 48));
        digest.update((byte) (value >> 40));
        digest.update((byte) (value >> 32));
        digest.update((byte) (value >> 24));
        digest.update((byte) (value >> 16));
        digest.update((byte) (value >> 8));
        digest.update((byte) value);
    }

    private static void updateString(MessageDigest digest, String value) {
        // Null writes a length of -1 and empty writes 0, so the two hash differently; each char
        // then adds two bytes, high byte first.
        if (value == null) {
            updateInt(digest, -1);
            return;
        }
        updateInt(digest, value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            digest.update((byte) (c >> 8));
            digest.update((byte) c);
        }
    }
}
