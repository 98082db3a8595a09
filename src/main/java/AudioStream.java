/**
 * A node in a sound player's stream list: mixes its samples into the output buffer, 256 units
 * per 16-bit step.
 */
abstract class AudioStream extends LinkedNode {
	// What the stream plays (a RawSound for RawSoundStream).
	LinkedNode sound;

	// Sub-streams of a composite stream; a leaf returns null.
	abstract AudioStream getNext();

	abstract AudioStream getPrevious();

	// 1 while the stream makes sound, 0 when silent.
	abstract int getPlayState();

	/**
	 * Mixes into dest[offset .. offset + length - 1].
	 */
	abstract void mix(int[] dest, int offset, int length);

	// Moves on by length output samples without mixing.
	abstract void advance(int length);

	// Estimated loudness, 0 - 255.
	int getLoudness() {
		// Full loudness unless a stream gives its own estimate.
		return 255;
	}
}
