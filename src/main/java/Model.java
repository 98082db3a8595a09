/**
 * Base of every toolkit's model. Angles are in 1/16384 turns, scales in 1/128 units. The
 * obfuscated names are fixed by the native sw3d model (NativeModel): m translate, l scale, I/AA/v
 * rotate about y/x/z, UA recolour, ka retexture, ia/h function mask, ha/M/DA/EA/LA/K bounds.
 */
abstract class Model {
	static IncomingPacket incomingOpcode = new IncomingPacket(42, -2);
	/** Player menu options that sort first (set by the server per option slot). */
	static boolean[] optionBoosted = new boolean[8];

	/**
	 * Whether the screen triangle (ax, ay), (bx, by), (cx, cy) holds the point (x, y), its sides
	 * included; one of no area (seen edge-on, or far off on one row) holds none.
	 */
	static boolean triangleHolds(int ax, int ay, int bx, int by, int cx, int cy, int x, int y) {
		// Products are taken in long because 50000 * 50000 = 2.5e9 would exceed int's 2147483647.
		long d1 = (long) (bx - ax) * (y - ay) - (long) (by - ay) * (x - ax);
		long d2 = (long) (cx - bx) * (y - by) - (long) (cy - by) * (x - bx);
		// Equal signs on all three mean inside for either winding, and zeros put edges inside. For
		// (0,0),(4,0),(0,4) and point (1,1) the values are 4, 8 and 4, summing to 16, twice the
		// area of 8.
		long d3 = (long) (ax - cx) * (y - cy) - (long) (ay - cy) * (x - cx);
		// the three sum to twice the triangle's area
		return d1 + d2 + d3 != 0 && (d1 >= 0 && d2 >= 0 && d3 >= 0 || d1 <= 0 && d2 <= 0 && d3 <= 0);
	}

	abstract int ZA();
	abstract void OA(int x, int y, SceneRenderer primary, SceneRenderer secondary, int offset, int length, int flags);
	abstract void Y();
	abstract int EA();
	abstract boolean Q();
	abstract void D(int i);
	abstract int ha();
	abstract CameraBlendState[] getBlendStates();
	abstract void merge(Model other, int x, int y, int z, boolean flag);
	abstract void va(int i);
	abstract void l(int x, int y, int z);
	abstract void UA(short from, short to);
	abstract void v(int i);
	abstract int M();
	abstract PathStep[] getPathSteps();
	abstract int LA();
	abstract void I(int i);
	abstract void P();
	abstract Model copy(byte slot, int flags, boolean share);
	abstract void H(boolean bool);
	abstract boolean isNativeBacked();
	abstract void AA(int i);
	abstract void E(int type, int[] labels, int x, int y, int z, int scale, boolean flag);
	abstract void ka(short from, short to);
	abstract int u();
	abstract int F();
	abstract void V(int i);
	abstract void applyOffsets(int x, int y, int z, int scale);
	abstract int h();
	abstract int DA();
	abstract NativeMesh Z(NativeMesh mesh);
	abstract void computeScreenBoundsAt(RenderSurface surface, LightingState bounds, int mode, int depth);
	abstract void ia(int i);
	abstract void m(int x, int y, int z);
	abstract void computeScreenBounds(RenderSurface surface, LightingState bounds, int mode);
	abstract boolean containsPoint(int x, int y, RenderSurface surface, boolean precise);
	abstract void ua(int x, int y, int z, int w);
	abstract int K();
	abstract void da(int type, int[] labels, int x, int y, int z, boolean flag, int mask, int[] extra);
	abstract void unload();
	abstract void updateAttachments(RenderSurface surface);

	/** Draws through the toolkit that built this model; bounds, when given, receive the pick result. */
	abstract void render(RenderSurface surface, LightingState bounds, int flags);

	/**
	 * Tints every face towards the HSL colour (hue, saturation, lightness) by amount / 255. The
	 * native model has no tint call, so only the software model overrides this.
	 */
	void setLighting(byte hue, byte saturation, byte lightness, int amount) {
	}

	/**
	 * Applies frame primaryFrame of primarySet. nextFrame, secondarySet, duration and tick describe
	 * the blend towards the next frame; FrameSet offers no blended transform, so the primary frame
	 * is shown until the next one is applied.
	 */
	final void applyFrames(int rotation, int nextFrame, boolean tween, int duration, int tick, FrameSet primarySet, FrameSet secondarySet, boolean flipped, int primaryFrame) {
		// A null set leaves the model as it was and skips P().
		if (primarySet == null) return;
		primarySet.apply(this, primaryFrame, rotation, flipped);
		P();
	}

	/** Applies frame of the sequence seq in place (as LocRouteDef.buildModel does on a copy). */
	final void applyFrames(LocRouteDef seq, boolean tween, int frame) {
		int ref = seq.modelRefs[frame];
		// The high 16 bits pick the frame set and the low 16 the frame, so 0x30005 is set 3, frame
		// 5.
		FrameSet set = seq.soundConfig.getFrameSet(ref >> 16, -121);
		if (set == null) return;
		// baseIndices[frame] goes in as the duration, with no next frame and no secondary set.
		applyFrames(0, -1, tween, seq.baseIndices[frame], 0, set, null, seq.flipped, ref & 0xffff);
	}

	/** While not 0, frame transforms reach only vertices of the parts whose flag bits are in partMask. */
	int partMask;

	/**
	 * Applies frame of set to the part(s) selected by the part bit mask (models merged from
	 * several parts). nextFrame/nextSet, duration and tick describe the blend to the next frame,
	 * which FrameSet does not offer; the transform (part placement) is kept by the parts' labels.
	 */
	final void applyAnimFrame(int rotation, int nextFrame, int frame, int[] transform, FrameSet nextSet, boolean flipped, int duration, int tick, int mask, FrameSet set, byte guard) {
		if (set == null) return;
		// partMask is cleared right after apply, so later transforms reach every vertex.
		partMask = mask;
		set.apply(this, frame, rotation, flipped);
		partMask = 0;
		P();
	}

	/**
	 * Plays two sequences at once: labels marked in labelMask follow the secondary sequence,
	 * the others the main one.
	 */
	final void drawTexturedPair(FrameSet secondarySet, int secondaryTick, boolean[] labelMask, int guard, int mainFrame, FrameSet secondaryNextSet, int secondaryNextFrame, FrameSet mainSet, int secondaryFrame, int mainNextFrame, int mainDuration, int secondaryDuration, int mainTick, FrameSet mainNextSet, boolean flipped) {
		// Main goes first, then secondary, with the same labelMask; the false/true flag splits the
		// labels between them.
		if (mainSet != null) mainSet.applyMasked(this, mainFrame, 0, flipped, labelMask, false);
		if (secondarySet != null) secondarySet.applyMasked(this, secondaryFrame, 0, flipped, labelMask, true);
		P();
	}

	/** Draws with an orthographic projection scaled by zoom; toolkits without one draw normally. */
	void drawOrthographic(RenderSurface surface, LightingState bounds, int zoom, int flags) {
		// zoom is ignored here; toolkits with an orthographic draw override this method.
		render(surface, bounds, flags);
	}

}
