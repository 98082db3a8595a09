/**
 * The animation sequence loader: sequences (LocRouteDef) from the sequence archive, and the frame
 * sets they reference from the frame and base archives. Both are cached by id.
 */
final class SequenceLoader {
	static IncomingPacket incomingOpcode = new IncomingPacket(53, -2);
	/** The texture combine operation "add". */
	static boolean stereo;
	static float[][] transformRows;
	private final OpcodeCache sequences;
	private final OpcodeCache frames;
	private final OpcodeCache bases;
	private final KeyedCache routeCache = new KeyedCache(64);
	private final KeyedCache frameCache = new KeyedCache(100);

	/**
	 * Only the three archives are kept; context and language are not read here.
	 */
	SequenceLoader(CacheEntry context, int language, OpcodeCache sequences, OpcodeCache frames, OpcodeCache bases) {
		this.sequences = sequences;
		this.frames = frames;
		this.bases = bases;
	}

	/** The sequence with this id; a missing file gives one with default fields. */
	final LocRouteDef getRoute(int id, byte check) {
		LocRouteDef route;
		// The cache lock is held only for the lookup, so the archive read below never runs under
		// it. Two threads that miss together both decode the file and both store their result.
		synchronized (routeCache) {
			route = (LocRouteDef) routeCache.get(id, -126);
		}
		if (route != null) {
			return route;
		}
		byte[] data;
		synchronized (sequences) {
			data = sequences.getFile(ArchiveKeyMath.upperByteOf(29, id), ArchiveFileMath.toUnsignedByte(16383, id));
		}
		route = new LocRouteDef();
		route.soundConfig = this;
		if (data != null) {
			route.decodeProperties(new StreamBuffer(data), false);
		}
		// Defaults are applied even when no file was found, so a missing id still yields a usable
		// sequence.
		route.applyDefaults(0);
		synchronized (routeCache) {
			// Missing ids are cached as well, so the archive is not read for them again.
			routeCache.put(id, true, route);
		}
		return route;
	}

	/** The frame set of this group, or null while its files are not available. */
	final FrameSet getFrameSet(int id, int check) {
		FrameSet set;
		synchronized (frameCache) {
			set = (FrameSet) frameCache.get(id, -126);
		}
		if (set != null) {
			return set;
		}
		// The frame archive's lock also covers the base reads made by the load.
		synchronized (frames) {
			set = FrameSet.load(frames, bases, id);
		}
		// A null result is not cached, so the load is tried again on the next call once the files
		// are present.
		if (set == null) {
			return null;
		}
		synchronized (frameCache) {
			frameCache.put(id, true, set);
		}
		return set;
	}
}
