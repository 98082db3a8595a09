/**
 * Fixed-point camera matrix of the software toolkit. Rotation terms carry 14 fractional bits:
 * view x = screenXOffset + (screenXX*x + screenXY*y + screenXZ*z >> 14), view y likewise with the
 * screenY row, depth with the depth row. Operations mirror FloatMatrix.
 */
final class CameraMatrix extends RenderSurface {
	/**
	 * Each line is one output row: three weights scaled so that 16384 means 1.0, then an unscaled
	 * offset added after the >> 14.
	 */
	int screenXX, screenXY, screenXZ, screenXOffset;
	int screenYX, screenYY, screenYZ, screenYOffset;
	int depthX, depthY, depthZ, depthOffset;

	/**
	 * Starts as the identity with zero offsets, so an untouched matrix maps every point to itself.
	 */
	CameraMatrix() {
		Y();
	}

	/**
	 * Replaces all nine weights and zeroes the three offsets, so XA, a, ra and Y each discard any
	 * earlier translation.
	 */
	private final void setRotation(int xx, int xy, int xz, int yx, int yy, int yz, int zx, int zy, int zz) {
		screenXX = xx; screenXY = xy; screenXZ = xz;
		screenYX = yx; screenYY = yy; screenYZ = yz;
		depthX = zx; depthY = zy; depthZ = zz;
		screenXOffset = screenYOffset = depthOffset = 0;
	}

	@Override
	final void Y() {
		setRotation(16384, 0, 0, 0, 16384, 0, 0, 0, 16384);
	}

	@Override
	final void GA(int x, int y, int z) {
		// Rotation is reset first, which gives a pure translation: GA(5, 0, 0) then writeRegion(1,
		// 2, 3) yields (6, 2, 3).
		Y();
		screenXOffset = x;
		screenYOffset = y;
		depthOffset = z;
	}

	@Override
	final void G(int x, int y, int z) {
		// Offsets are added after the rotated sum, so this moves points in view space rather than
		// before the rotation.
		screenXOffset += x;
		screenYOffset += y;
		depthOffset += z;
	}

	@Override
	final void XA(int angle) {
		// Masking with 0x3fff wraps any angle, negative ones too, into the 16384-step tables;
		// -4096 becomes 12288.
		int c = TrigTables.cosine[angle & 0x3fff], s = TrigTables.sine[angle & 0x3fff];
		setRotation(16384, 0, 0, 0, c, -s, 0, s, c);
	}

	@Override
	final void a(int angle) {
		int c = TrigTables.cosine[angle & 0x3fff], s = TrigTables.sine[angle & 0x3fff];
		// The x and depth rows carry the sine with opposite signs, the same pattern that P applies
		// on the left.
		setRotation(c, 0, s, 0, 16384, 0, -s, 0, c);
	}

	@Override
	final void ra(int angle) {
		int c = TrigTables.cosine[angle & 0x3fff], s = TrigTables.sine[angle & 0x3fff];
		setRotation(c, -s, 0, s, c, 0, 0, 0, 16384);
	}

	/** Rotates the result about the x axis (y and depth rows). */
	@Override
	final void S(int angle) {
		int c = TrigTables.cosine[angle & 0x3fff], s = TrigTables.sine[angle & 0x3fff];
		// The old y row is saved because it is overwritten before the depth row reads it.
		int yx = screenYX, yy = screenYY, yz = screenYZ, yo = screenYOffset;
		screenYX = c * yx - s * depthX >> 14;
		screenYY = c * yy - s * depthY >> 14;
		screenYZ = c * yz - s * depthZ >> 14;
		// The offset turns as well, so the rotation acts on points after this matrix's
		// translation.
		screenYOffset = c * yo - s * depthOffset >> 14;
		depthX = s * yx + c * depthX >> 14;
		depthY = s * yy + c * depthY >> 14;
		depthZ = s * yz + c * depthZ >> 14;
		depthOffset = s * yo + c * depthOffset >> 14;
	}

	/** Rotates the result about the y axis (x and depth rows). */
	@Override
	final void P(int angle) {
		int c = TrigTables.cosine[angle & 0x3fff], s = TrigTables.sine[angle & 0x3fff];
		int xx = screenXX, xy = screenXY, xz = screenXZ, xo = screenXOffset;
		screenXX = c * xx + s * depthX >> 14;
		screenXY = c * xy + s * depthY >> 14;
		screenXZ = c * xz + s * depthZ >> 14;
		screenXOffset = c * xo + s * depthOffset >> 14;
		depthX = c * depthX - s * xx >> 14;
		depthY = c * depthY - s * xy >> 14;
		depthZ = c * depthZ - s * xz >> 14;
		depthOffset = c * depthOffset - s * xo >> 14;
	}

	/** Camera at (x, y, z) looking along pitch, yaw and roll: world to view. */
	@Override
	final void pa(int x, int y, int z, int pitch, int yaw, int roll) {
		// Each later rotation premultiplies, so points are moved by minus the camera position,
		// then turned by yaw, pitch and roll.
		GA(-x, -y, -z);
		if (yaw != 0) P(-yaw);
		if (pitch != 0) S(-pitch);
		if (roll != 0) {
			// The negated angle is masked in the same way; a roll of 100 reads index 16284.
			int c = TrigTables.cosine[-roll & 0x3fff], s = TrigTables.sine[-roll & 0x3fff];
			int xx = screenXX, xy = screenXY, xz = screenXZ, xo = screenXOffset;
			screenXX = c * xx - s * screenYX >> 14;
			screenXY = c * xy - s * screenYY >> 14;
			screenXZ = c * xz - s * screenYZ >> 14;
			screenXOffset = c * xo - s * screenYOffset >> 14;
			screenYX = s * xx + c * screenYX >> 14;
			screenYY = s * xy + c * screenYY >> 14;
			screenYZ = s * xz + c * screenYZ >> 14;
			screenYOffset = s * xo + c * screenYOffset >> 14;
		}
	}

	@Override
	final void la(RenderSurface other) {
		// Throws ClassCastException unless other is a CameraMatrix; all twelve fields are copied.
		CameraMatrix m = (CameraMatrix) other;
		screenXX = m.screenXX; screenXY = m.screenXY; screenXZ = m.screenXZ; screenXOffset = m.screenXOffset;
		screenYX = m.screenYX; screenYY = m.screenYY; screenYZ = m.screenYZ; screenYOffset = m.screenYOffset;
		depthX = m.depthX; depthY = m.depthY; depthZ = m.depthZ; depthOffset = m.depthOffset;
	}

	@Override
	final RenderSurface copySurface() {
		CameraMatrix m = new CameraMatrix();
		m.la(this);
		return m;
	}

	/** Rotates a vector without translation. */
	@Override
	final void R(int x, int y, int z, int[] out) {
		// Offsets are left out, so a direction is turned but not moved.
		out[0] = screenXX * x + screenXY * y + screenXZ * z >> 14;
		out[1] = screenYX * x + screenYY * y + screenYZ * z >> 14;
		out[2] = depthX * x + depthY * y + depthZ * z >> 14;
	}

	@Override
	final void writeRegion(int x, int y, int z, int[] out) {
		// Sums are int before the shift: with weights up to 16384, coordinates below about 43690
		// in size keep the three products inside int range.
		out[0] = (screenXX * x + screenXY * y + screenXZ * z >> 14) + screenXOffset;
		out[1] = (screenYX * x + screenYY * y + screenYZ * z >> 14) + screenYOffset;
		out[2] = (depthX * x + depthY * y + depthZ * z >> 14) + depthOffset;
	}

	/** Inverse of writeRegion for a rotation part that is orthonormal. */
	@Override
	final void O(int[] out) {
		// Removes the offsets first, then multiplies by the transpose, reading columns where
		// writeRegion reads rows.
		int x = out[0] - screenXOffset, y = out[1] - screenYOffset, z = out[2] - depthOffset;
		out[0] = screenXX * x + screenYX * y + depthX * z >> 14;
		out[1] = screenXY * x + screenYY * y + depthY * z >> 14;
		out[2] = screenXZ * x + screenYZ * y + depthZ * z >> 14;
	}

	/** Multiplies this by other (other applied first). */
	final void multiply(CameraMatrix o) {
		// Old rows are copied because each new entry reads old values while the fields change.
		int xx = screenXX, xy = screenXY, xz = screenXZ, yx = screenYX, yy = screenYY, yz = screenYZ, zx = depthX, zy = depthY, zz = depthZ;
		int[] t = new int[3];
		// Must run before the rows change: the combined offset is o's offset sent through this
		// matrix's old rotation and offset.
		writeRegion(o.screenXOffset, o.screenYOffset, o.depthOffset, t);
		screenXX = xx * o.screenXX + xy * o.screenYX + xz * o.depthX >> 14;
		screenXY = xx * o.screenXY + xy * o.screenYY + xz * o.depthY >> 14;
		screenXZ = xx * o.screenXZ + xy * o.screenYZ + xz * o.depthZ >> 14;
		screenYX = yx * o.screenXX + yy * o.screenYX + yz * o.depthX >> 14;
		screenYY = yx * o.screenXY + yy * o.screenYY + yz * o.depthY >> 14;
		screenYZ = yx * o.screenXZ + yy * o.screenYZ + yz * o.depthZ >> 14;
		depthX = zx * o.screenXX + zy * o.screenYX + zz * o.depthX >> 14;
		depthY = zx * o.screenXY + zy * o.screenYY + zz * o.depthY >> 14;
		depthZ = zx * o.screenXZ + zy * o.screenYZ + zz * o.depthZ >> 14;
		screenXOffset = t[0];
		screenYOffset = t[1];
		depthOffset = t[2];
	}
}
