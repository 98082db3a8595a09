/**
 * Affine transform made of a 3x3 rotation/scale part (m00..m22) and a
 * translation (tx, ty, tz). Angles index 16384-entry trigonometry tables.
 */
final class TransformMatrix extends RenderSurface {
	/**
	 * Each static counter ending in Calls is incremented once by the method of the matching name
	 * whenever that method runs. None of them is read anywhere in this class.
	 */
	static int translateCalls;
	static int invertFromCalls;
	/**
	 * The forward mapping used by transformX, transformY and transformZ is x' = m00*x + m01*y +
	 * m02*z + tx, y' = m10*x + m11*y + m12*z + ty and z' = m20*x + m21*y + m22*z + tz. So the
	 * first digit names the output row and the second names the input column.
	 */
	float m21;
	float ty;
	static int setRotationXCalls;
	static int rotateYCalls;
	static int copyCalls;
	static int transformCoordsCalls;
	static int setCurveCalls;
	static int setScaleCalls;
	float m02;
	static int projectPointCalls;
	static int negateCalls;
	static int copyFromCalls;
	float m12;
	static int transformZCalls;
	static int setTranslateCalls;
	float tx;
	static int setIdentityCalls;
	static int shiftCalls;
	static int setComponentsCalls;
	float tz;
	/**
	 * transformY and resetCachedIndices can set this to null, so any code that reads it must allow
	 * for a missing array.
	 */
	static int[] scratchInts = new int[14];
	static int rotateVectorCalls;
	static int applyRotationCalls;
	float m20;
	float m22;
	static int setRotationXYZCalls;
	static int writeMatrixTransposedCalls;
	static int setProductCalls;
	static int scaleByCalls;
	float m00;
	static int writeMatrixCalls;
	static int multiplyByCalls;
	float m11;
	static int transformXCalls;
	static int spareCounter = 0;
	static float spareFloat;
	static int clearCachesCalls;
	static int translateByCalls;
	static int copyRotationCalls;
	static int transformYCalls;
	static int rotateZCalls;
	static int sendSwapComponentsCalls;
	static int worldToLocalCalls;
	static int writeRotationTransposedCalls;
	static int writeRotationPartCalls;
	float m01;
	static int setRotationZCalls;
	static int setRotationYCalls;
	float m10;

	final void negate(byte guard) {
		// Negates rows 1 and 2 together with ty and tz, and leaves row 0 and tx alone. The result
		// equals following the old transform with a 180-degree turn about the output x axis.
		ty = -ty;
		m21 = -m21;
		if (guard != -18)
			G(16, 63, 104);
		m12 = -m12;
		m22 = -m22;
		tz = -tz;
		m10 = -m10;
		m11 = -m11;
		negateCalls++;
		m20 = -m20;
	}

	/**
	 * Returns only the y' row of the mapping. Note the argument order (x, z, y).
	 */
	final float transformY(float x, float z, float y, int guard) {
		transformYCalls++;
		if (guard != 14)
			scratchInts = null;
		return m12 * z + (x * m10 + y * m11) + ty;
	}

	final float[] writeMatrix(byte guard, float[] fs) {
		// Writes a row-major 4x4 into fs, which needs at least 16 slots. Rows 0 to 2 are the three
		// matrix rows with tx, ty and tz in the last column, and row 3 is 0, 0, 0, 1.
		fs[15] = 1.0F;
		if (guard < 81)
			return null;
		fs[10] = m22;
		fs[5] = m11;
		fs[1] = m01;
		fs[8] = m20;
		fs[11] = tz;
		fs[3] = tx;
		fs[9] = m21;
		fs[2] = m02;
		fs[13] = 0.0F;
		writeMatrixCalls++;
		fs[0] = m00;
		fs[14] = 0.0F;
		fs[12] = 0.0F;
		fs[7] = ty;
		fs[4] = m10;
		fs[6] = m12;
		return fs;
	}

	@Override
	final void P(int i) {
		// Rotates the output by the angle in the x-z plane after the existing transform. New row 0
		// is cos*row0 + sin*row2, new row 2 is cos*row2 - sin*row0, and tx and tz are included.
		// Row 0 is saved first because row 2 still needs its old values.
		rotateYCalls++;
		// Masking with 0x3fff wraps any int angle into the 16384-entry tables, so 16384 + 4096
		// reads the same entries as 4096.
		float cos = TrigTables.cosines[i & 0x3fff];
		float sin = TrigTables.sines[0x3fff & i];
		float oldM00 = m00;
		float oldM01 = m01;
		float oldM02 = m02;
		m00 = oldM00 * cos + m20 * sin;
		float oldTx = tx;
		m20 = -(oldM00 * sin) + cos * m20;
		m01 = cos * oldM01 + m21 * sin;
		m21 = m21 * cos - oldM01 * sin;
		m02 = oldM02 * cos + sin * m22;
		m22 = -(oldM02 * sin) + m22 * cos;
		tx = tz * sin + cos * oldTx;
		tz = tz * cos - oldTx * sin;
	}

	final void copyRotation(RenderSurface surface, int i) {
		copyRotationCalls++;
		if (i != 21226)
			transformX(68, -0.074386396F, -1.2902465F, -0.45808113F);
		TransformMatrix other = (TransformMatrix) surface;
		// Only the 3x3 part is copied. The translation is reset to zero, so the copy keeps
		// direction but not position.
		tx = 0.0F;
		m20 = other.m20;
		m12 = other.m12;
		m02 = other.m02;
		m11 = other.m11;
		m01 = other.m01;
		m00 = other.m00;
		tz = 0.0F;
		m10 = other.m10;
		m21 = other.m21;
		ty = 0.0F;
		m22 = other.m22;
	}

	final void invertFrom(RenderSurface surface, byte guard) {
		invertFromCalls++;
		TransformMatrix other = (TransformMatrix) surface;
		if (guard >= 54) {
			// Builds the inverse of a rigid transform, using the transpose of the rotation and
			// -R^T * t as the translation. This holds only when the 3x3 part has no scale or
			// shear. The source must be another object, because its fields are read after this
			// one's are overwritten.
			m01 = other.m10;
			m02 = other.m20;
			m00 = other.m00;
			m11 = other.m11;
			m12 = other.m21;
			m10 = other.m01;
			m20 = other.m02;
			m22 = other.m22;
			m21 = other.m12;
			// Uses the already transposed m0x values with the source translation. For example, a
			// pure translation by (1, 2, 3) inverts to (-1, -2, -3).
			tx = -(other.ty * m01 + m00 * other.tx
					+ m02 * other.tz);
			ty = -(other.tx * m10 + m11 * other.ty
					+ m12 * other.tz);
			tz = -(other.tz * m22 + (other.ty * m21
					+ other.tx * m20));
		}
	}

	static final void clearCaches(int i) {
		clearCachesCalls++;
		Texture.refreshTextures(i + 22);
		// Dropping these static references lets the cached objects be rebuilt the next time they
		// are needed.
		RenderUtils.messengers = null;
		if (i != 2)
			sendSwapComponents(null, null, (byte) 25);
		MenuActionUtils.displayTarget = null;
		CameraBlendState.cachedInstance = null;
		BufferPool.cachedInstance = null;
		CachedResourceNode.cachedInstance = null;
	}

	@Override
	final void O(int[] is) {
		worldToLocalCalls++;
		// Maps a world point back into local space in place by subtracting the translation and
		// then multiplying by the transposed 3x3. This is the inverse only for rigid transforms.
		// The int casts truncate toward zero.
		float dx = is[0] - tx;
		float dy = is[1] - ty;
		float dz = -tz + is[2];
		is[1] = (int) (m01 * dx + dy * m11 + dz * m21);
		is[0] = (int) (dz * m20 + (dx * m00 + m10 * dy));
		is[2] = (int) (dz * m22 + (dx * m02 + m12 * dy));
	}

	@Override
	final void writeRegion(int x, int y, int z, int[] is) {
		// Applies the full forward mapping to an integer point and stores x', y' and z' in
		// is[0..2], truncated to int.
		is[1] = (int) (ty + (z * m12 + (m10 * x + y * m11)));
		is[2] = (int) (tz + (m20 * x + y * m21 + z * m22));
		is[0] = (int) (z * m02 + (y * m01 + x * m00) + tx);
		transformCoordsCalls++;
	}

	@Override
	final void R(int x, int y, int z, int[] is) {
		// Same as writeRegion but without the translation, so it suits direction vectors.
		is[2] = (int) (x * m20 + y * m21 + m22 * z);
		rotateVectorCalls++;
		is[0] = (int) (z * m02 + (m00 * x + m01 * y));
		is[1] = (int) (m12 * z + (y * m11 + m10 * x));
	}

	@Override
	final void G(int x, int y, int z) {
		// Adds to the translation, which moves the output after the 3x3 part has been applied.
		tx += (float) x;
		shiftCalls++;
		tz += (float) z;
		ty += (float) y;
	}

	@Override
	final void la(RenderSurface surface) {
		copyFromCalls++;
		TransformMatrix other = (TransformMatrix) surface;
		// Copies all twelve fields, so this becomes an exact duplicate of the given surface.
		m22 = other.m22;
		m11 = other.m11;
		m00 = other.m00;
		m12 = other.m12;
		m20 = other.m20;
		m01 = other.m01;
		ty = other.ty;
		tz = other.tz;
		m10 = other.m10;
		tx = other.tx;
		m21 = other.m21;
		m02 = other.m02;
	}

	final void setComponents(float newM11, float newM01, float newM00, float newM02,
			float newM12, byte guard, float newM21, float newM22, float newM20,
			float newM10) {
		int i = -61 % ((-63 - guard) / 47);
		// Loads the 3x3 directly and zeroes the translation.
		m20 = newM20;
		m00 = newM00;
		m22 = newM22;
		m12 = newM12;
		m21 = newM21;
		m10 = newM10;
		m11 = newM11;
		tx = 0.0F;
		ty = 0.0F;
		tz = 0.0F;
		setComponentsCalls++;
		m01 = newM01;
		m02 = newM02;
	}

	final void setScale(float scaleY, float scaleZ, byte guard, float scaleX) {
		// Builds a pure axis scale with zero translation. For example, scaleX = 2 maps (1, 0, 0)
		// to (2, 0, 0).
		m12 = 0.0F;
		ty = 0.0F;
		m20 = 0.0F;
		m01 = 0.0F;
		if (guard != 123)
			negate((byte) 82);
		m22 = scaleZ;
		m11 = scaleY;
		tx = 0.0F;
		m21 = 0.0F;
		tz = 0.0F;
		setScaleCalls++;
		m00 = scaleX;
		m10 = 0.0F;
		m02 = 0.0F;
	}

	final void setProduct(RenderSurface left, RenderSurface right) {
		setProductCalls++;
		TransformMatrix first = (TransformMatrix) left;
		TransformMatrix second = (TransformMatrix) right;
		// Sets this to first * second, so applying the result equals applying second and then
		// first. The translation becomes first's 3x3 times second.t, plus first.t. This object
		// must differ from both inputs, since their fields are read after earlier writes.
		m00 = (second.m20 * first.m02
				+ (second.m10 * first.m01
				+ first.m00 * second.m00));
		m10 = (second.m20 * first.m12
				+ (second.m10 * first.m11
				+ first.m10 * second.m00));
		m01 = (first.m00 * second.m01
				+ second.m11 * first.m01
				+ first.m02 * second.m21);
		m20 = (first.m22 * second.m20
				+ (first.m20 * second.m00
				+ second.m10 * first.m21));
		m11 = (first.m12 * second.m21
				+ (first.m10 * second.m01
				+ first.m11 * second.m11));
		m21 = (first.m22 * second.m21
				+ (second.m11 * first.m21
				+ first.m20 * second.m01));
		m02 = (second.m02 * first.m00
				+ first.m01 * second.m12
				+ second.m22 * first.m02);
		m12 = (second.m02 * first.m10
				+ second.m12 * first.m11
				+ second.m22 * first.m12);
		m22 = (second.m22 * first.m22
				+ (first.m21 * second.m12
				+ second.m02 * first.m20));
		tx = (first.m02 * second.tz
				+ (first.m01 * second.ty
				+ second.tx * first.m00)
				+ first.tx);
		ty = (second.ty * first.m11
				+ first.m10 * second.tx
				+ second.tz * first.m12
				+ first.ty);
		tz = (first.m22 * second.tz
				+ (second.ty * first.m21
				+ second.tx * first.m20)
				+ first.tz);
	}

	final float[] writeRotationTransposed(float[] fs, byte guard) {
		// Writes a column-major 4x4 holding only the x-y block: column 0 is (m00, m10), column 1
		// is (m01, m11), column 2 is (tx, ty, tz), and column 3 is (0, 0, 0, 1). All third-row and
		// third-column terms are dropped.
		fs[12] = 0.0F;
		fs[10] = tz;
		fs[15] = 1.0F;
		writeRotationTransposedCalls++;
		fs[14] = 0.0F;
		fs[1] = m10;
		fs[3] = 0.0F;
		fs[6] = 0.0F;
		fs[13] = 0.0F;
		fs[2] = 0.0F;
		fs[11] = 0.0F;
		fs[8] = tx;
		fs[4] = m01;
		if (guard > -106)
			G(-44, -116, 2);
		fs[9] = ty;
		fs[0] = m00;
		fs[5] = m11;
		fs[7] = 0.0F;
		return fs;
	}

	@Override
	final RenderSurface copySurface() {
		copyCalls++;
		// The constructor resets the new object to identity, and every field is then overwritten
		// from this one.
		TransformMatrix copy = new TransformMatrix();
		copy.m10 = m10;
		copy.m21 = m21;
		copy.tx = tx;
		copy.tz = tz;
		copy.m20 = m20;
		copy.m02 = m02;
		copy.m11 = m11;
		copy.m22 = m22;
		copy.m00 = m00;
		copy.m01 = m01;
		copy.ty = ty;
		copy.m12 = m12;
		return copy;
	}

	@Override
	final void GA(int x, int y, int z) {
		translateCalls++;
		// Builds a pure translation with an identity 3x3.
		tx = x;
		m12 = 0.0F;
		m02 = 0.0F;
		m21 = 0.0F;
		m01 = 0.0F;
		m20 = 0.0F;
		m10 = 0.0F;
		m22 = 1.0F;
		m00 = 1.0F;
		m11 = 1.0F;
		tz = z;
		ty = y;
	}

	@Override
	final void Y() {
		// Resets to identity, so every mapping returns its input unchanged.
		tz = 0.0F;
		ty = 0.0F;
		tx = 0.0F;
		m12 = 0.0F;
		m02 = 0.0F;
		m21 = 0.0F;
		m01 = 0.0F;
		m20 = 0.0F;
		m10 = 0.0F;
		m22 = 1.0F;
		m11 = 1.0F;
		m00 = 1.0F;
		setIdentityCalls++;
	}

	final void setTranslate(float x, int i, float y, float z) {
		// Acts only when i equals -13099. For any other value every field stays as it was.
		if (i == -13099) {
			m22 = 1.0F;
			m11 = 1.0F;
			m00 = 1.0F;
			ty = y;
			tx = x;
			setTranslateCalls++;
			tz = z;
			m12 = 0.0F;
			m02 = 0.0F;
			m21 = 0.0F;
			m01 = 0.0F;
			m20 = 0.0F;
			m10 = 0.0F;
		}
	}

	final void translateBy(float x, int i, float y, float z) {
		// Adds the offsets to the translation, like G but with floats.
		ty += y;
		tz += z;
		if (i >= -45)
			copyRotation(null, 21);
		translateByCalls++;
		tx += x;
	}

	final void setCurve(float z, float x, int height, float y, int width,
			int angle, int neutralAngle) {
		setCurveCalls++;
		// Chooses a branch by comparing the raw angles, so 0 and 16384 take the rotated branch
		// even though they read the same table entries.
		if (neutralAngle != angle) {
			float cos = TrigTables.cosines[0x3fff & angle];
			float sin = TrigTables.sines[angle & 0x3fff];
			tz = z;
			m12 = 0.0F;
			m02 = 0.0F;
			m21 = 0.0F;
			m20 = 0.0F;
			// Maps the unit square onto a rectangle with sides 2*width and 2*height, rotated by
			// angle in the x-y plane. z is passed through plus the offset z.
			m01 = height * (-2.0F * sin);
			tx = ((-(0.5F * cos) + sin * 0.5F) * (2 * width) + x);
			ty = ((-(cos * 0.5F) + -0.5F * sin) * (height * 2) + y);
			m00 = 2.0F * cos * width;
			m11 = height * (cos * 2.0F);
			m10 = sin * 2.0F * width;
			m22 = 1.0F;
		} else {
			m22 = 1.0F;
			m12 = 0.0F;
			m02 = 0.0F;
			m21 = 0.0F;
			m01 = 0.0F;
			m20 = 0.0F;
			m10 = 0.0F;
			// For example, width 10, height 5 and (x, y) = (100, 50) map (0, 0) to (90, 45) and
			// (1, 1) to (110, 55), centring the rectangle on (x, y).
			tx = -width + x;
			m11 = height * 2;
			tz = z;
			ty = -height + y;
			m00 = 2 * width;
		}
	}

	final void applyRotation(float y, float z, byte guard, float[] fs,
			float x) {
		int i = 111 % ((-40 - guard) / 51);
		// Rotates (x, y, z) by the 3x3 without translation and writes the result to fs[0..2].
		fs[2] = z * m22 + (m21 * y + x * m20);
		fs[0] = y * m01 + m00 * x + m02 * z;
		applyRotationCalls++;
		fs[1] = x * m10 + m11 * y + m12 * z;
	}

	public static void resetCachedIndices(byte b) {
		scratchInts = null;
		if (b != 54)
			spareFloat = 0.5127724F;
	}

	@Override
	final void pa(int x, int y, int z, int angleX,
			int angleY, int angleZ) {
		setRotationXYZCalls++;
		// Builds a view transform from three table-indexed angles. The rotation is combined from
		// the x, y and z sines and cosines, then the translation is set to -R * (x, y, z).
		float cosX = TrigTables.cosines[angleX & 0x3fff];
		float sinX = TrigTables.sines[angleX & 0x3fff];
		float cosY = TrigTables.cosines[0x3fff & angleY];
		float sinY = TrigTables.sines[angleY & 0x3fff];
		float cosZ = TrigTables.cosines[0x3fff & angleZ];
		float sinZ = TrigTables.sines[angleZ & 0x3fff];
		float sinXCosZ = sinX * cosZ;
		float sinXSinZ = sinZ * sinX;
		m10 = -cosY * sinZ + sinY * sinXCosZ;
		m02 = sinXSinZ * cosY + cosZ * -sinY;
		m12 = sinXCosZ * cosY + sinY * sinZ;
		m01 = cosX * sinZ;
		m20 = sinY * cosX;
		m21 = -sinX;
		m00 = sinY * sinXSinZ + cosZ * cosY;
		m11 = cosX * cosZ;
		m22 = cosX * cosY;
		// With this translation the point (x, y, z) itself maps to the origin, as a camera
		// position would.
		tx = -(m02 * z) + (-(y * m01) + m00 * -x);
		ty = -(y * m11) + -x * m10 - z * m12;
		tz = -(z * m22) + (-x * m20 - y * m21);
	}

	final float[] writeRotationPart(float[] fs, int i) {
		// Writes rows 0 and 1 in row-major order with tx at fs[3] and ty at fs[7]. The caller's i
		// chooses the slot that receives m00.
		writeRotationPartCalls++;
		fs[1] = m01;
		fs[7] = ty;
		fs[4] = m10;
		fs[3] = tx;
		fs[2] = m02;
		fs[i] = m00;
		fs[5] = m11;
		fs[6] = m12;
		return fs;
	}

	final void scaleBy(float scaleY, float scaleZ, byte guard, float scaleX) {
		// Scales the output axes after the transform: row 0 and tx by scaleX, row 1 and ty by
		// scaleY, and row 2 and tz by scaleZ. For example, scaleX = 3 turns an output x of 2 into
		// 6.
		m20 *= scaleZ;
		m01 *= scaleX;
		m10 *= scaleY;
		m00 *= scaleX;
		m02 *= scaleX;
		ty *= scaleY;
		tz *= scaleZ;
		m12 *= scaleY;
		m11 *= scaleY;
		tx *= scaleX;
		if (guard != 73)
			R(-36, -71, 8, null);
		scaleByCalls++;
		m21 *= scaleZ;
		m22 *= scaleZ;
	}

	final void multiplyBy(RenderSurface surface, byte guard) {
		multiplyByCalls++;
		TransformMatrix other = (TransformMatrix) surface;
		// Sets this to other * this, which applies this first and then other. Only the entries
		// that are overwritten before they are read again are saved. m20, m21, m22 and tz are each
		// last read before their own assignment, so they need no copy.
		float oldM00 = m00;
		float oldM10 = m10;
		float oldM01 = m01;
		float oldM11 = m11;
		if (guard < 108)
			m01 = 0.1404755F;
		float oldM02 = m02;
		float oldM12 = m12;
		float oldTx = tx;
		float oldTy = ty;
		m00 = (other.m02 * m20 + (oldM10 * other.m01
				+ other.m00 * oldM00));
		m10 = (oldM00 * other.m10
				+ other.m11 * oldM10
				+ m20 * other.m12);
		m20 = (m20 * other.m22
				+ (other.m21 * oldM10
				+ oldM00 * other.m20));
		m01 = (other.m02 * m21 + (other.m01 * oldM11
				+ other.m00 * oldM01));
		m11 = (oldM01 * other.m10
				+ other.m11 * oldM11 + m21 * other.m12);
		m21 = (other.m22 * m21 + (other.m21 * oldM11
				+ other.m20 * oldM01));
		m02 = (oldM02 * other.m00
				+ other.m01 * oldM12
				+ m22 * other.m02);
		m12 = (other.m12 * m22
				+ (other.m11 * oldM12
				+ oldM02 * other.m10));
		m22 = (m22 * other.m22 + (other.m21 * oldM12
				+ oldM02 * other.m20));
		// The new translation is other's 3x3 times the old translation, plus other.t.
		ty = (other.m10 * oldTx + other.m11 * oldTy
				+ other.m12 * tz + other.ty);
		tx = (oldTy * other.m01
				+ oldTx * other.m00
				+ tz * other.m02 + other.tx);
		tz = (other.m22 * tz + (other.m20 * oldTx
				+ other.m21 * oldTy) + other.tz);
	}

	final float transformX(int i, float x, float z, float y) {
		if (i < 6)
			return 0.9719651F;
		transformXCalls++;
		// Returns only the x' row. Note the argument order (x, z, y).
		return tx + (z * m02 + (m01 * y + m00 * x));
	}

	final float transformZ(int guard, float z, float x, float y) {
		transformZCalls++;
		if (guard != 1)
			invertFrom(null, (byte) 93);
		// Returns only the z' row of the forward mapping.
		return m20 * x + m21 * y + m22 * z + tz;
	}

	@Override
	final void S(int i) {
		// Rotates the output in the y-z plane after the existing transform by mixing rows 1 and 2
		// and ty and tz with cos and sin. Old row 1 values are saved because row 2 needs them.
		rotateZCalls++;
		float cos = TrigTables.cosines[i & 0x3fff];
		float sin = TrigTables.sines[i & 0x3fff];
		float oldM10 = m10;
		float oldM11 = m11;
		float oldM12 = m12;
		m10 = -(sin * m20) + oldM10 * cos;
		float oldTy = ty;
		m11 = -(m21 * sin) + cos * oldM11;
		m20 = m20 * cos + oldM10 * sin;
		m12 = oldM12 * cos - sin * m22;
		m21 = m21 * cos + oldM11 * sin;
		ty = oldTy * cos - sin * tz;
		m22 = m22 * cos + oldM12 * sin;
		tz = tz * cos + oldTy * sin;
	}

	@Override
	final void ra(int i) {
		setRotationYCalls++;
		// Sets a pure rotation in the x-y plane (m00 = m11 = cos, m10 = sin, m01 = -sin) with zero
		// translation.
		m22 = 1.0F;
		m00 = TrigTables.cosines[0x3fff & i];
		m11 = m00;
		m10 = TrigTables.sines[0x3fff & i];
		m01 = -m10;
		tz = 0.0F;
		m21 = 0.0F;
		m20 = 0.0F;
		ty = 0.0F;
		m12 = 0.0F;
		tx = 0.0F;
		m02 = 0.0F;
	}

	@Override
	final void a(int i) {
		// Sets a pure rotation in the x-z plane (m00 = m22 = cos, m02 = sin, m20 = -sin) with zero
		// translation.
		m11 = 1.0F;
		setRotationZCalls++;
		m00 = TrigTables.cosines[i & 0x3fff];
		m22 = m00;
		m02 = TrigTables.sines[i & 0x3fff];
		tz = 0.0F;
		m21 = 0.0F;
		ty = 0.0F;
		m12 = 0.0F;
		m10 = 0.0F;
		tx = 0.0F;
		m01 = 0.0F;
		m20 = -m02;
	}

	final float[] writeMatrixTransposed(float[] fs, byte guard) {
		// Writes a column-major 4x4: fs[0..2] hold column 0 (m00, m10, m20), each later column
		// follows in turn, and tx, ty and tz land in fs[12..14].
		fs[10] = m22;
		fs[6] = m21;
		fs[5] = m11;
		if (guard != -92)
			m02 = 0.65128297F;
		fs[8] = m02;
		fs[15] = 1.0F;
		fs[9] = m12;
		fs[14] = tz;
		fs[3] = 0.0F;
		fs[13] = ty;
		fs[11] = 0.0F;
		fs[2] = m20;
		fs[0] = m00;
		fs[12] = tx;
		writeMatrixTransposedCalls++;
		fs[1] = m10;
		fs[4] = m01;
		fs[7] = 0.0F;
		return fs;
	}

	static final void sendSwapComponents(InterfaceDefinition source,
			InterfaceDefinition target, byte guard) {
	    // Starts an outgoing packet and counts it. The six writes below must stay in this order
	    // and use these encodings, because the reader decodes the fields positionally.
	    ColourSpriteOperation.createPacket((byte) 118, OutgoingOpcodes.swapComponentsOpcode);
	    ActionQueues.packetsSent++;
	    if (guard != 70) {
		sendSwapComponents(null, null, (byte) -15);
	    }
	    sendSwapComponentsCalls++;
	    // Writes source.uid as a plain int and target.itemId as a plain short. The remaining
	    // fields use the A and little-endian variants.
	    MapBaseX.outgoing.writeInt(source.uid);
	    MapBaseX.outgoing.writeShort(target.itemId);
	    MapBaseX.outgoing.writeShortA(1464075946 + guard, target.componentIndex);
	    MapBaseX.outgoing.writeLEInt(-32121 + guard, target.uid);
	    MapBaseX.outgoing.writeLEShortA(source.itemId, 98);
	    MapBaseX.outgoing.writeLEShort(source.componentIndex, 255);
	}

	/**
	 * Transforms the plane with normal (normalX, normalY, normalZ) at the given
	 * distance; fs receives the new normal and plane constant.
	 */
	final void projectPoint(int guard, float normalY, float[] fs, float distance,
			float normalX, float normalZ) {
		projectPointCalls++;
		// A point on the plane is taken as -distance * normal, so with a unit normal the plane
		// satisfies n·p + distance = 0.
		float negDistance = -distance;
		float pointX = negDistance * normalX;
		float pointY = negDistance * normalY;
		float pointZ = negDistance * normalZ;
		// The plane point is moved with the full transform, while the normal gets only the 3x3.
		float originX = m00 * pointX + pointY * m01 + pointZ * m02 + tx;
		float originY = m10 * pointX + pointY * m11 + pointZ * m12 + ty;
		if (guard < 21)
			spareFloat = 0.69484544F;
		fs[2] = normalY * m21 + normalX * m20 + normalZ * m22;
		fs[0] = normalX * m00 + normalY * m01 + normalZ * m02;
		float originZ = m21 * pointY + m20 * pointX + pointZ * m22 + tz;
		fs[1] = normalY * m11 + normalX * m10 + normalZ * m12;
		// The new constant is minus the dot product of the moved point and the new normal. For
		// example, identity with tx = 5, normal (1, 0, 0) and distance 0 gives fs = (1, 0, 0, -5).
		fs[3] = -(originX * fs[0] + originY * fs[1] + originZ * fs[2]);
	}

	@Override
	final void XA(int i) {
		setRotationXCalls++;
		// Sets a pure rotation in the y-z plane (m11 = m22 = cos, m21 = sin, m12 = -sin) with zero
		// translation.
		m00 = 1.0F;
		m11 = TrigTables.cosines[0x3fff & i];
		m22 = m11;
		m21 = TrigTables.sines[i & 0x3fff];
		tz = 0.0F;
		m20 = 0.0F;
		ty = 0.0F;
		m10 = 0.0F;
		tx = 0.0F;
		m02 = 0.0F;
		m01 = 0.0F;
		m12 = -m21;
	}

	public TransformMatrix() {
		// New instances start as the identity.
		Y();
	}
}
