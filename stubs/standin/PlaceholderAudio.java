package standin;

/**
 * Stands in for the game's audio archives: one sound effect (index 4, group EFFECT) as RawSound.decode
 * reads it and one music track (index 6, group 0: the title track the login screen asks for) as
 * MusicTrack holds it, a standard MIDI file.
 */
final class PlaceholderAudio {
	/** The sound effect's id: 1, as a frame sound of 0 is none (FrameSetter.applyFrame). */
	static final int EFFECT = 1;

	/** The file of the sound effect (index 4) or of music group 0 (index 6), null for the other indexes. */
	static byte[] file(int index) {
		if (index == 4)
			return effect();
		if (index == 6)
			return track();
		return null;
	}

	/** 0.1 s of a 441 Hz tone at 22050 Hz: rate, sample count, loop start and end (no loop), ping-pong flag, 8-bit samples. */
	private static byte[] effect() {
		int count = 2205;
		Buf data = new Buf(15 + count).writeShort(22050).writeInt(count).writeInt(0).writeInt(0).writeByte(0);
		for (int k = 0; k < count; k++)
			data.writeByte((int) Math.round(100 * Math.sin(2 * Math.PI * k / 50)));
		return data.toArray();
	}

	/** A format 0 MIDI file with one track: middle C on, off a quarter note later, end of track. */
	private static byte[] track() {
		byte[] events = {0, (byte) 0x90, 60, 100, 96, (byte) 0x80, 60, 0, 0, (byte) 0xff, 0x2f, 0};
		Buf data = new Buf(22 + events.length);
		data.writeBytes("MThd".getBytes(), 0, 4).writeInt(6).writeShort(0).writeShort(1).writeShort(96);
		data.writeBytes("MTrk".getBytes(), 0, 4).writeInt(events.length).writeBytes(events, 0, events.length);
		return data.toArray();
	}
}
