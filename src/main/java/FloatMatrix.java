/*
 * Holds an affine 3D transform as nine float coefficients plus a translation and maps integer
 * points through it. Output x uses m00, m10 and m20, output y uses m01, m11 and m02, and output z
 * uses m12, m21 and m22, each then adding its translation. Setter methods rebuild the whole
 * transform from identity, a translation, one-axis rotations or Euler angles, while G, S and P
 * compose onto the current one, and O and setInverseOf undo a rotation plus translation. Angles
 * index TrigTables after masking to 0..16383. Static helpers reset selection state, load saved
 * login data and clear caches, and most methods bump a static call counter.
 */
import java.io.IOException;

final class FloatMatrix extends RenderSurface {
	float m01;
	float m10;
	float m20;
	static int copyFromCount;
	float m21;
	static int loadLoginCount;
	float m00;
	static int pooledCount;
	float m11;
	static int copyCount;
	float m22;
	static int translateCount;
	float m02;
	static int setTransformCount;
	float translateX;
	float m12;
	static int setFromAnglesCount;
	static int rotateZCount;
	float translateY;
	static int setTranslationCount;
	float translateZ;
	static int rotateVectorCount;

	/**
	 * Applies only the 3×3 part, with no translation, so a direction vector keeps its length under
	 * a pure rotation; each product sum is truncated toward zero by the int cast.
	 */
	@Override
	final void R(int inX, int inY, int inZ, int[] out) {
		out[1] = (int) (inX * m01 + inY * m11 + inZ * m02);
		out[0] = (int) (inX * m00 + inY * m10 + inZ * m20);
		rotateVectorCount++;
		out[2] = (int) (inX * m12 + inY * m21 + inZ * m22);
	}

	/**
	 * Writes a column-major 4×4 layout into the shared RenderGlobals.matrixBuffer: slots 0–2 hold
	 * the x coefficients (m00, m01, m12), 4–6 the y ones, 8–10 the z ones and 12–14 the
	 * translation. Slots 3, 7, 11 and 15 are not written here. The returned array is that shared
	 * buffer, so the next export overwrites it.
	 */
	final float[] toFloatArray(byte code) {
		RenderGlobals.matrixBuffer[13] = translateY;
		RenderGlobals.matrixBuffer[1] = m01;
		RenderGlobals.matrixBuffer[9] = m02;
		RenderGlobals.matrixBuffer[14] = translateZ;
		RenderGlobals.matrixBuffer[12] = translateX;
		RenderGlobals.matrixBuffer[8] = m20;
		toFloatArrayCount++;
		int i = -122 / ((-49 + code) / 56);
		RenderGlobals.matrixBuffer[10] = m22;
		RenderGlobals.matrixBuffer[2] = m12;
		RenderGlobals.matrixBuffer[5] = m11;
		RenderGlobals.matrixBuffer[6] = m21;
		RenderGlobals.matrixBuffer[0] = m00;
		RenderGlobals.matrixBuffer[4] = m10;
		return RenderGlobals.matrixBuffer;
	}

	/**
	 * Builds scale-then-rotate about z. With a nonzero angle, out[0] = scaleX·cos·x − scaleY·sin·y
	 * and out[1] = scaleX·sin·x + scaleY·cos·y, z passes through, and the float x, y, z become the
	 * translation. Example: angle 0, scaleX 2, scaleY 3 and translation (10, 0, 0) send (1, 1, 5)
	 * to (12, 3, 5).
	 */
	final void setFromAngles(byte code, int scaleY, float x, float y, float z, int scaleX, int angle) {
		setFromAnglesCount++;
		// The zero-angle branch skips the table lookups and puts only the two scales and 1 on the
		// diagonal.
		if (angle == 0) {
			m11 = scaleY;
			m00 = scaleX;
			m22 = 1.0F;
			m02 = 0.0F;
			m20 = 0.0F;
			m21 = 0.0F;
			m10 = 0.0F;
			m12 = 0.0F;
			m01 = 0.0F;
		} else {
			// Masking keeps the index in 0..16383 and wraps negative angles, e.g. -1 becomes
			// 16383; every rotation method here indexes the tables the same way.
			float cos = TrigTables.cosines[0x3fff & angle];
			float sin = TrigTables.sines[0x3fff & angle];
			m22 = 1.0F;
			m01 = scaleX * sin;
			m00 = scaleX * cos;
			m02 = 0.0F;
			m20 = 0.0F;
			m21 = 0.0F;
			m12 = 0.0F;
			m11 = scaleY * cos;
			m10 = -sin * scaleY;
		}
		translateY = y;
		translateZ = z;
		translateX = x;
		int unused = -43 % ((-82 + code) / 40);
	}

	/**
	 * Sets this to the inverse of a rotation plus translation: the 3×3 part is transposed, and the
	 * translation becomes −(transposed part · source translation). inQ must be a FloatMatrix or
	 * the cast throws. It must also be a different object from this, because fields are
	 * overwritten while source is still being read.
	 */
	final void setInverseOf(boolean flag, RenderSurface inQ) {
		setInverseCount++;
		FloatMatrix source = (FloatMatrix) inQ;
		m10 = source.m01;
		m00 = source.m00;
		m20 = source.m12;
		m12 = source.m20;
		m01 = source.m10;
		m11 = source.m11;
		m02 = source.m21;
		m22 = source.m22;
		if (!flag)
			m21 = 0.7172714F;
		// Reads the already transposed m00, m10 and m20 assigned above, so those assignments must
		// come first.
		translateX = -(m20 * source.translateZ + (m10 * source.translateY + m00 * source.translateX));
		// m21 must take source.m02 before the translateZ line below, which reads it.
		m21 = source.m02;
		translateY = -(m01 * source.translateX + m11 * source.translateY + m02 * source.translateZ);
		translateZ = -(m12 * source.translateX + m21 * source.translateY + m22 * source.translateZ);
	}

	/**
	 * Same layout as toFloatArray but with slots 12–14 zeroed, so the export carries only the 3×3
	 * part; it returns the same shared buffer.
	 */
	final float[] toRotationArray(byte code) {
		RenderGlobals.matrixBuffer[12] = 0.0F;
		RenderGlobals.matrixBuffer[0] = m00;
		RenderGlobals.matrixBuffer[1] = m01;
		RenderGlobals.matrixBuffer[13] = 0.0F;
		RenderGlobals.matrixBuffer[2] = m12;
		RenderGlobals.matrixBuffer[6] = m21;
		toRotationArrayCount++;
		if (code != 27)
			m00 = -0.22140738F;
		RenderGlobals.matrixBuffer[9] = m02;
		RenderGlobals.matrixBuffer[4] = m10;
		RenderGlobals.matrixBuffer[10] = m22;
		RenderGlobals.matrixBuffer[14] = 0.0F;
		RenderGlobals.matrixBuffer[8] = m20;
		RenderGlobals.matrixBuffer[5] = m11;
		return RenderGlobals.matrixBuffer;
	}

	/**
	 * Replaces the whole transform with a rotation about x: out[1] = cos·y − sin·z and out[2] =
	 * sin·y + cos·z, x is unchanged, and the translation is cleared.
	 */
	@Override
	final void XA(int angle) {
		setRotationXCount++;
		m00 = 1.0F;
		m11 = m22 = TrigTables.cosines[angle & 0x3fff];
		m21 = TrigTables.sines[0x3fff & angle];
		translateZ = 0.0F;
		m12 = 0.0F;
		translateY = 0.0F;
		m01 = 0.0F;
		translateX = 0.0F;
		m20 = 0.0F;
		m10 = 0.0F;
		// m02 is derived from m21, so it has to follow the m21 assignment.
		m02 = -m21;
	}

	/**
	 * Copies all twelve fields from other, which must be a FloatMatrix; afterwards the two hold
	 * equal values but share no state.
	 */
	@Override
	final void la(RenderSurface other) {
		copyFromCount++;
		FloatMatrix copy = (FloatMatrix) other;
		translateX = copy.translateX;
		m00 = copy.m00;
		m21 = copy.m21;
		m22 = copy.m22;
		m10 = copy.m10;
		m20 = copy.m20;
		translateZ = copy.translateZ;
		m12 = copy.m12;
		m02 = copy.m02;
		m11 = copy.m11;
		translateY = copy.translateY;
		m01 = copy.m01;
	}

	/**
	 * Resets to an identity rotation with translation (x, y, z), so writeRegion then only offsets
	 * points.
	 */
	@Override
	final void GA(int x, int y, int z) {
		m00 = 1.0F;
		m02 = 0.0F;
		translateY = (float) y;
		m21 = 0.0F;
		m11 = 1.0F;
		m10 = 0.0F;
		m20 = 0.0F;
		m12 = 0.0F;
		translateZ = (float) z;
		m01 = 0.0F;
		translateX = (float) x;
		setTranslationCount++;
		m22 = 1.0F;
	}

	/**
	 * Returns a new, independent FloatMatrix. Its constructor sets identity first, then every
	 * field is overwritten with this one's values.
	 */
	@Override
	final RenderSurface copySurface() {
		copyCount++;
		FloatMatrix copy = new FloatMatrix();
		copy.m01 = m01;
		copy.m10 = m10;
		copy.m11 = m11;
		copy.translateX = translateX;
		copy.m21 = m21;
		copy.m12 = m12;
		copy.translateY = translateY;
		copy.m00 = m00;
		copy.m20 = m20;
		copy.m02 = m02;
		copy.translateZ = translateZ;
		copy.m22 = m22;
		return copy;
	}

	/**
	 * Undoes writeRegion when the 3×3 part is orthonormal: it subtracts the translation, then
	 * applies the transposed coefficients, e.g. out[0] uses the column m00, m01, m12. It works in
	 * place on out, so all three inputs are read into locals before any slot is written.
	 */
	@Override
	final void O(int[] out) {
		untransformPointCount++;
		float dx = out[0] - translateX;
		float dy = out[1] - translateY;
		float dz = out[2] - translateZ;
		out[2] = (int) (m20 * dx + m02 * dy + dz * m22);
		out[0] = (int) (dz * m12 + (dx * m00 + m01 * dy));
		out[1] = (int) (dx * m10 + m11 * dy + dz * m21);
	}

	/**
	 * Builds a rotation from pitch, yaw and roll, then sets the translation to minus the rotated
	 * (x, y, z). As a result, writeRegion maps that point to (0, 0, 0): m00·x + m10·y + m20·z +
	 * translateX cancels exactly.
	 */
	@Override
	final void pa(int x, int y, int z, int pitch, int yaw, int roll) {
		setTransformCount++;
		float cosPitch = TrigTables.cosines[pitch & 0x3fff];
		float sinPitch = TrigTables.sines[0x3fff & pitch];
		float cosYaw = TrigTables.cosines[0x3fff & yaw];
		float sinYaw = TrigTables.sines[yaw & 0x3fff];
		float cosRoll = TrigTables.cosines[roll & 0x3fff];
		float sinRoll = TrigTables.sines[roll & 0x3fff];
		float cosRollSinPitch = cosRoll * sinPitch;
		float sinPitchSinRoll = sinPitch * sinRoll;
		m12 = sinYaw * cosPitch;
		m01 = cosRollSinPitch * sinYaw + -cosYaw * sinRoll;
		m10 = sinRoll * cosPitch;
		m20 = -sinYaw * cosRoll + cosYaw * sinPitchSinRoll;
		m22 = cosYaw * cosPitch;
		m11 = cosRoll * cosPitch;
		m21 = -sinPitch;
		m00 = cosYaw * cosRoll + sinPitchSinRoll * sinYaw;
		m02 = cosRollSinPitch * cosYaw + sinYaw * sinRoll;
		// The translation lines read the coefficients set just above, so they must stay after
		// them.
		translateY = -(m11 * y) + -x * m01 - m02 * z;
		translateZ = -x * m12 - y * m21 - m22 * z;
		translateX = -(m20 * z) + (-x * m00 - y * m10);
	}

	/**
	 * Replaces the whole transform with out[0] = cos·x + sin·z and out[2] = −sin·x + cos·z, y
	 * unchanged and translation cleared.
	 */
	@Override
	final void a(int angle) {
		setRotationYCount++;
		float cos = TrigTables.cosines[0x3fff & angle];
		float sin = TrigTables.sines[0x3fff & angle];
		// Y-rotation matrix
		m10 = 0.0F;
		m12 = -sin;
		m11 = 1.0F;
		m20 = sin;
		m21 = 0.0F;
		m00 = m22 = cos;
		m02 = 0.0F;
		m01 = 0.0F;
		translateX = 0.0F;
		translateY = 0.0F;
		translateZ = 0.0F;
	}

	/**
	 * Identity with zero translation; the constructor calls it so a new matrix starts as a no-op
	 * transform.
	 */
	@Override
	final void Y() {
		m00 = 1.0F;
		translateX = 0.0F;
		m02 = 0.0F;
		translateY = 0.0F;
		m20 = 0.0F;
		m11 = 1.0F;
		translateZ = 0.0F;
		m21 = 0.0F;
		m10 = 0.0F;
		m22 = 1.0F;
		m01 = 0.0F;
		m12 = 0.0F;
		setIdentityCount++;
	}

	static int rotateXCount;
	static int setRotationXCount;
	static int setIdentityCount;
	static int untransformPointCount;
	static int resetStateCount;
	static int transformPointCount;
	static int setInverseCount;
	static int setRotationYCount;
	static KeyedCache configKeyTable;
	static Sprite[] sprites;
	static boolean initialized;
	static int toUnsignedByteCount;
	static int setRotationZCount;
	static int toFloatArrayCount;
	static int toRotationArrayCount;

	/**
	 * Always sets SelectionState.pendingIndex to -1. Only a code above 113 also stores value as
	 * the selected index, resets SelectionMarker.sentinel and requests an interface redraw; e.g.
	 * code 109 touches only pendingIndex.
	 */
	static final void resetState(int value, byte code) {
		resetStateCount++;
		SelectionState.pendingIndex = -1;
		if (code > 113) {
			RenderGlobals.selectedIndex = value;
			SelectionMarker.sentinel = -1;
			GraphicsTransitionGate.requestInterfaceRedraw();
		}
	}

	public FloatMatrix() {
		Y();
	}

	/**
	 * Full forward transform; the translation is added before the int cast, which truncates toward
	 * zero, so -1.5 becomes -1.
	 */
	@Override
	final void writeRegion(int x, int y, int z, int[] out) {
		transformPointCount++;
		out[2] = (int) (translateZ + (z * m22 + (m12 * x + m21 * y)));
		out[0] = (int) (y * m10 + m00 * x + m20 * z + translateX);
		out[1] = (int) (translateY + (x * m01 + y * m11 + z * m02));
	}

	/**
	 * Adds to the translation only, so the offset applies after the current rotation, in output
	 * space.
	 */
	@Override
	final void G(int x, int y, int z) {
		translateX += x;
		translateCount++;
		translateY += y;
		translateZ += z;
	}

	/**
	 * Composes onto the current transform the same x–z rotation that a(angle) builds, applied
	 * after it. Each x-row coefficient and translateX mixes with the matching z-row value. The
	 * x-row values are saved because they are overwritten before the z-row lines read them, and
	 * each z-row field is read before its own reassignment.
	 */
	@Override
	final void P(int angle) {
		rotateZCount++;
		float cos = TrigTables.cosines[angle & 0x3fff];
		float sin = TrigTables.sines[0x3fff & angle];
		float oldM00 = m00;
		float oldM10 = m10;
		float oldM20 = m20;
		float oldTranslateX = translateX;
		m00 = cos * oldM00 + sin * m12;
		m10 = oldM10 * cos + sin * m21;
		m12 = -(oldM00 * sin) + cos * m12;
		m20 = sin * m22 + oldM20 * cos;
		m21 = cos * m21 - oldM10 * sin;
		m22 = -(oldM20 * sin) + cos * m22;
		translateX = sin * translateZ + cos * oldTranslateX;
		translateZ = -(sin * oldTranslateX) + translateZ * cos;
	}

	/**
	 * Loads the saved login record. Version 0 takes the default id and flags, version 1 reads the
	 * id but takes the default flags, and version 2 reads both after the name and key.
	 */
	static final void loadLoginCredentials(boolean flag) {
		loadLoginCount++;
		DiskStore store = null;
		try {
			AsyncRequest request = ClientHolder.clientInfo.requestFile(flag, -25857, "3");
			// Wait until the open request has finished
			while (request.state == 0)
				ItemDefinition.sleep(-1, 1L);
			// State 2 marks a failed open; this and any later exception land in the catch.
			if (request.state == 2)
				throw new RuntimeException("Error opening file");
			store = (DiskStore) request.result;
			// The buffer spans the whole file. A zero-length file means no saved login, so it
			// clears both strings and leaves the id and flags untouched.
			byte[] buffer = new byte[(int) store.length(0)];
			if (buffer.length == 0) {
				SavedLogin.storedName = "";
				SavedSession.storedKey = "";
			} else {
				int offset = 0;
				// read may return fewer bytes than asked, so this loops until the buffer is full;
				// -1 means the file ended early.
				while (offset < buffer.length) {
					int readCount = store.read(buffer, (byte) -60, offset, buffer.length + -offset);
					if (readCount == -1)
						throw new IOException("EOF");
					offset += readCount;
				}
				StreamBuffer stream = new StreamBuffer(buffer);
				int encodedLength = stream.readUnsignedByte();
				// The first byte gives the record length, at most 60. checkCrc runs with the
				// position just past that record, then reading restarts at byte 1.
				if (encodedLength > 60)
					throw new RuntimeException("Bad length");
				stream.position = 1 + encodedLength;
				if (!stream.checkCrc(4))
					throw new RuntimeException("Invalid CRC");
				stream.position = 1;
				int version = stream.readUnsignedByte();
				if (version > 2)
					throw new RuntimeException("Invalid version " + version);
				SavedLogin.storedName = stream.readString(2);
				SavedSession.storedKey = stream.readString(2);
				if (version >= 1)
					ReportedException.storedId = stream.readUnsignedShort();
				else
					ReportedException.storedId = DefaultSettings.defaultId;
				if (version < 2)
					SettingsState.storedFlags = FlagDefaults.defaultFlags;
				else
					SettingsState.storedFlags = stream.readLong(110);
			}
		} catch (Exception e) {
			// Only the name and key are reset on failure; storedId and storedFlags keep whatever
			// they held, including a value set before a later step failed.
			SavedLogin.storedName = "";
			SavedSession.storedKey = "";
		}
		// Closing is attempted whether loading succeeded or not, and a failure to close is
		// ignored.
		try {
			if (store != null)
				store.close((byte) 106);
		} catch (Exception exception) {
		}
		// The name and key just loaded stay in SavedLogin and SavedSession, and the login fields keep
		// what was typed.
	}

	/**
	 * Composes onto the current transform the y–z rotation that XA(angle) builds, applied after
	 * it. As in P, the y-row values are saved before being overwritten, and the z-row fields are
	 * read before their own reassignment.
	 */
	@Override
	final void S(int angle) {
		rotateXCount++;
		float cos = TrigTables.cosines[angle & 0x3fff];
		float sin = TrigTables.sines[angle & 0x3fff];
		float oldM01 = m01;
		float oldM11 = m11;
		float oldM02 = m02;
		float oldTranslateY = translateY;
		m01 = cos * oldM01 - sin * m12;
		m11 = -(sin * m21) + cos * oldM11;
		m12 = oldM01 * sin + cos * m12;
		m02 = -(sin * m22) + cos * oldM02;
		m21 = cos * m21 + sin * oldM11;
		m22 = cos * m22 + sin * oldM02;
		translateY = -(sin * translateZ) + cos * oldTranslateY;
		translateZ = sin * oldTranslateY + cos * translateZ;
	}

	/**
	 * Returns the low eight bits as 0..255, e.g. -1 gives 255 and 300 gives 44. A check other than
	 * 16383 also calls resetState with code 109, which only clears pendingIndex.
	 */
	static final int toUnsignedByte(int check, int value) {
		if (check != 16383)
			resetState(62, (byte) 109);
		toUnsignedByteCount++;
		return value & 0xff;
	}

	/**
	 * Replaces the whole transform with out[0] = cos·x − sin·y and out[1] = sin·x + cos·y, z
	 * unchanged and translation cleared.
	 */
	@Override
	final void ra(int angle) {
		m22 = 1.0F;
		setRotationZCount++;
		float cos = TrigTables.cosines[angle & 0x3fff];
		float sin = TrigTables.sines[0x3fff & angle];
		// Z-rotation matrix
		m00 = cos;
		m02 = 0.0F;
		m11 = cos;
		m21 = 0.0F;
		m10 = -sin;
		m01 = sin;
		m20 = 0.0F;
		m12 = 0.0F;
		translateZ = 0.0F;
		translateX = 0.0F;
		translateY = 0.0F;
	}

	/**
	 * Drops the sprite array and the key table created in the static initializer; code reading
	 * configKeyTable afterwards sees null.
	 */
	public static void clearCaches(int value) {
		sprites = null;
		configKeyTable = null;
		int unused = -61 % ((value - 61) / 59);
	}

	static {
		pooledCount = 0;
		configKeyTable = new KeyedCache(64);
	}
}
