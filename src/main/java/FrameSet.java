/**
 * One group of the frame archive: the animation frames of one skeleton set, indexed by file id.
 * A frame file is: base id (unsigned short), transform count (unsigned byte), then per transform
 * the base slot (unsigned byte) and a mask (unsigned byte) whose bits 1, 2 and 4 say that x, y and
 * z follow as signed shorts (absent values are 0, or 128 for a scale). A base file (archive 1) is:
 * slot count n (unsigned byte), n transform types (unsigned byte), then per slot a label count
 * and that many labels (unsigned bytes). Types: 0 origin, 1 translate, 2 rotate, 3 scale,
 * 5 alpha, 7 colour.
 */
final class FrameSet {
	private int[][] types;
	private int[][][] labels;
	private int[][] xs;
	private int[][] ys;
	private int[][] zs;

	/** The frames of group with their bases, or null while a file is not available. */
	static final FrameSet load(OpcodeCache frames, OpcodeCache bases, int group) {
		// A group of no files gives an empty set that answers false and applies nothing.
		int size = frames.getFileCount(group, 0);
		byte[][] data = new byte[size][];
		for (int frame = 0; frame < size; frame++) {
			data[frame] = frames.getFile(group, frame);
			// The frame's first unsigned short is its base id. Every frame and its base must be
			// present, otherwise null and the caller can try again later.
			if (data[frame] == null || bases.getFile(new StreamBuffer(data[frame]).readUnsignedShort(), 0) == null) {
				return null;
			}
		}
		return new FrameSet(data, bases);
	}

	private FrameSet(byte[][] data, OpcodeCache bases) {
		int size = data.length;
		types = new int[size][];
		labels = new int[size][][];
		xs = new int[size][];
		ys = new int[size][];
		zs = new int[size][];
		for (int frame = 0; frame < size; frame++) {
			StreamBuffer buffer = new StreamBuffer(data[frame]);
			// Each frame reads its own base, so the frames of a group need not share one.
			StreamBuffer base = new StreamBuffer(bases.getFile(buffer.readUnsignedShort(), 0));
			int slots = base.readUnsignedByte();
			int[] baseTypes = new int[slots];
			int[][] baseLabels = new int[slots][];
			// A base file holds all slot types first, then the label lists, so these loops must
			// stay in this order.
			for (int slot = 0; slot < slots; slot++) {
				baseTypes[slot] = base.readUnsignedByte();
			}
			for (int slot = 0; slot < slots; slot++) {
				baseLabels[slot] = new int[base.readUnsignedByte()];
				for (int l = 0; l < baseLabels[slot].length; l++) {
					baseLabels[slot][l] = base.readUnsignedByte();
				}
			}
			int count = buffer.readUnsignedByte();
			types[frame] = new int[count];
			labels[frame] = new int[count][];
			xs[frame] = new int[count];
			ys[frame] = new int[count];
			zs[frame] = new int[count];
			for (int t = 0; t < count; t++) {
				// The slot indexes the base's slots; a slot past the base's count throws.
				int slot = buffer.readUnsignedByte();
				int mask = buffer.readUnsignedByte();
				int type = baseTypes[slot];
				// Axes a transform leaves out get 128 for a scale and 0 for every other type.
				int absent = type == 3 ? 128 : 0;
				types[frame][t] = type;
				// The base's label array is shared by all transforms of that slot, not copied;
				// callers must not change it.
				labels[frame][t] = baseLabels[slot];
				// Only axes whose bit is set are read, in x, y, z order. Example: mask 5 reads x
				// then z, and y takes the absent value.
				xs[frame][t] = (mask & 1) != 0 ? buffer.readShort(2) : absent;
				ys[frame][t] = (mask & 2) != 0 ? buffer.readShort(2) : absent;
				zs[frame][t] = (mask & 4) != 0 ? buffer.readShort(2) : absent;
			}
		}
	}

	private boolean hasType(int frame, int low, int high) {
		// A frame out of range answers false instead of throwing.
		if (frame < 0 || frame >= types.length || types[frame] == null) {
			return false;
		}
		for (int t = 0; t < types[frame].length; t++) {
			// Both bounds count, so 0..3 covers origin, translate, rotate and scale.
			if (types[frame][t] >= low && types[frame][t] <= high) {
				return true;
			}
		}
		return false;
	}

	/** True if the frame moves, turns or scales vertices (model flag 0x80). */
	final boolean modifiesVertices(int check, int frame) {
		return hasType(frame, 0, 3);
	}

	/** True if the frame changes alpha (model flag 0x100). */
	final boolean modifiesAlpha(int check, int frame) {
		return hasType(frame, 5, 5);
	}

	/** True if the frame changes colours (model flag 0x400). */
	final boolean modifiesColours(int frame, byte check) {
		return hasType(frame, 7, 7);
	}

	/** Hands each transform of the frame to the model. */
	final void apply(Model model, int frame, int rotation, boolean flipped) {
		// A frame out of range is ignored.
		if (frame < 0 || frame >= types.length || types[frame] == null) {
			return;
		}
		for (int t = 0; t < types[frame].length; t++) {
			model.E(types[frame][t], labels[frame][t], xs[frame][t], ys[frame][t], zs[frame][t], rotation, flipped);
		}
	}

	/**
	 * Like apply, but hands on only the labels whose labelMask entry equals inMask (a label mask of
	 * a sequence splits a model between two sequences); a transform left without labels is skipped.
	 */
	final void applyMasked(Model model, int frame, int rotation, boolean flipped, boolean[] labelMask, boolean inMask) {
		if (frame < 0 || frame >= types.length || types[frame] == null) {
			return;
		}
		for (int t = 0; t < types[frame].length; t++) {
			int[] all = labels[frame][t];
			int count = 0;
			// Sized for the worst case, then trimmed so the model gets an array of exactly the
			// kept labels.
			int[] kept = new int[all.length];
			for (int i = 0; i < all.length; i++) {
				// With no labelMask every label is kept whatever inMask is. A label past the
				// mask's end counts as false. Example: mask {true, false}, inMask false, labels
				// [0, 1, 5] keeps [1, 5].
				if (labelMask == null || (all[i] < labelMask.length && labelMask[all[i]]) == inMask) {
					kept[count++] = all[i];
				}
			}
			// A transform with no labels left is not handed to the model.
			if (count > 0) {
				int[] used = new int[count];
				System.arraycopy(kept, 0, used, 0, count);
				model.E(types[frame][t], used, xs[frame][t], ys[frame][t], zs[frame][t], rotation, flipped);
			}
		}
	}
}
