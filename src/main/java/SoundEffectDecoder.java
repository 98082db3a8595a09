/**
 * Holds per-sound settings read from an opcode stream: decodeFields reads opcode bytes until a 0,
 * and decodeField stores the value for opcodes 1 to 4 as gain, sample rate, start and end. Static
 * helpers load an effect file and run a music request that keeps its track and sound bank in
 * shared statics. That request returns false until the player has everything it needs, then starts
 * playback and clears the pending state.
 */
final class SoundEffectDecoder {

	int httpSoundEffectGain;
	int sampleRate;
	int sampleStart = 2048;
	int sampleEnd;
	static int readCalls;
	static int decodeCalls;
	static int loadCalls;
	static int processCalls;

	private final void decodeField(int byte0, byte notSpace, StreamBuffer currentBuffer) {
		if (notSpace != -68) {
			this.decodeField(-96, (byte) 84, null);
		}
		decodeCalls++;
		// Opcodes other than 1 to 4 read no payload bytes.
		if (byte0 != 1) {
			if (byte0 == 2) {
				this.sampleRate = currentBuffer.readUnsignedShort();
			} else if (byte0 == 3) {
				this.sampleStart = currentBuffer.readUnsignedShort();
			} else if (byte0 == 4) {
				this.sampleEnd = currentBuffer.readShort(2);
			}
		} else {
			// Opcode 1 reads one unsigned byte; opcodes 2 and 3 read unsigned 16-bit values.
			this.httpSoundEffectGain = currentBuffer.readUnsignedByte();
		}
	}

	final void decodeFields(StreamBuffer currentBuffer, boolean letter) {
		if (letter) {
			this.httpSoundEffectGain = -105;
		}
		readCalls++;
		for (;;) {
			int opcode = currentBuffer.readUnsignedByte();
			if (opcode == 0) {
				break;
			}
			this.decodeField(opcode, (byte) -68, currentBuffer);
		}
	}

	static final ModelTemplate loadEffect(OpcodeCache cache, int groupId, int fileId, int childId) {
		loadCalls++;
		// Null means the file is not available; only fileId 0 builds a template.
		byte[] soundData = cache.getFile(groupId, childId);
		if (soundData == null) {
			return null;
		}
		if (fileId != 0) {
			return null;
		}
		return new ModelTemplate(soundData);
	}

	static final boolean processSoundRequest(int check) {
		processCalls++;
		if (check != 21111) {
			return true;
		}
		try {
			// Nothing is loaded until clearCount is 2.
			if (ImageCache.clearCount != 2) {
				return false;
			}
			// The track and bank are kept in statics, so a load that is not ready is retried on
			// the next call.
			if (MusicLoader.pendingTrack == null) {
				MusicLoader.pendingTrack = MusicTrack.load(MusicSource.archive, MusicRequest.groupId, ClientVars.musicFileId);
				if (MusicLoader.pendingTrack == null) {
					return false;
				}
			}
			if (ScriptState.pendingSoundBank == null) {
				ScriptState.pendingSoundBank = new SoundBank(ConfigKeyTableD.opcodeCache, IndexSlot.idx14);
			}
			// False from prepareTrack leaves all state pending for the next call.
			if (!PairCheckerB.musicPlayer.prepareTrack(MusicLoader.pendingTrack, ScriptState.pendingSoundBank, 22050, (byte) -20, IntegerNode.idx15)) {
				return false;
			}
			PairCheckerB.musicPlayer.resetPlayback(-34);
			PairCheckerB.musicPlayer.setVolume(2, AudioPreferences.musicVolume);
			PairCheckerB.musicPlayer.playTrack(OpcodeCache.loopMusic, MusicLoader.pendingTrack, (byte) 14);
			// Clearing the pending state and resetting clearCount means a request starts playback
			// only once.
			MusicSource.archive = null;
			ScriptState.pendingSoundBank = null;
			ImageCache.clearCount = 0;
			MusicLoader.pendingTrack = null;
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// On any exception playback is aborted and the pending state cleared, so the request
			// is not retried.
			PairCheckerB.musicPlayer.abortPlayback(check - 21235);
			MusicLoader.pendingTrack = null;
			ImageCache.clearCount = 0;
			MusicSource.archive = null;
			ScriptState.pendingSoundBank = null;
			return false;
		}
	}

	public SoundEffectDecoder() {
		// sampleRate and sampleStart default to 2048 and sampleEnd to 0 until opcodes 2 to 4
		// change them.
		this.sampleRate = 2048;
		this.sampleEnd = 0;
	}
}
