/**
 * A model whose vertices sit in Java arrays (HardwareModel, SoftwareModel): it moves, scales,
 * turns and animates them, fits them to the ground and answers their bounds, which the subclass
 * computes when boundsValid is off.
 */
abstract class VertexModel extends Model {
	int functionMask;
	int vertexCount;
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	/** The vertex indices of each animation label (null: none). */
	int[][] vertexGroups;
	PathStep[] pathSteps;
	CameraBlendState[] blendStates;
	boolean boundsValid;
	int minX, maxX, minY, maxY, minZ, maxZ, radiusXZ, radius;
	/** The origin of the animation steps (set by a type 0 step). */
	int originX, originY, originZ;

	/** Sets the bounds from the vertices (when boundsValid is off) and turns boundsValid on. */
	abstract void computeBounds();

	/**
	 * Each bound query calls computeBounds first, so a change that cleared boundsValid is picked
	 * up before any value is returned.
	 */
	@Override final int ha() { computeBounds(); return minX; }
	@Override final int M() { computeBounds(); return maxX; }
	@Override final int DA() { computeBounds(); return minY; }
	@Override final int EA() { computeBounds(); return maxY; }
	@Override final int LA() { computeBounds(); return minZ; }
	@Override final int K() { computeBounds(); return maxZ; }
	@Override final int ZA() { computeBounds(); return radiusXZ; }
	@Override final int u() { computeBounds(); return radius; }
	@Override final int F() { computeBounds(); return maxY - minY; }
	@Override final int h() { return functionMask; }
	@Override final void ia(int mask) { functionMask = mask; }
	@Override final boolean isNativeBacked() { return false; }
	@Override final CameraBlendState[] getBlendStates() { return blendStates; }
	@Override final PathStep[] getPathSteps() { return pathSteps; }

	/** Translate. */
	@Override
	final void m(int x, int y, int z) {
		for (int v = 0; v < vertexCount; v++) {
			vertexX[v] += x;
			vertexY[v] += y;
			vertexZ[v] += z;
		}
		// Every vertex change clears boundsValid so the next bound query recomputes.
		boundsValid = false;
	}

	/** Scale, 128 = 1. */
	@Override
	final void l(int x, int y, int z) {
		for (int v = 0; v < vertexCount; v++) {
			// An arithmetic shift floors. For example, 100 * 192 >> 7 = 150, but -3 * 64 >> 7 =
			// -2, not -1.
			vertexX[v] = vertexX[v] * x >> 7;
			vertexY[v] = vertexY[v] * y >> 7;
			vertexZ[v] = vertexZ[v] * z >> 7;
		}
		boundsValid = false;
	}

	/** Rotation about y (16384 a turn). */
	@Override
	final void I(int angle) {
		// The angle is masked to 0..16383, so any int is accepted. The tables are 14-bit fixed
		// point, undone by the >> 14.
		int s = TrigTables.sine[angle & 0x3fff], c = TrigTables.cosine[angle & 0x3fff];
		for (int v = 0; v < vertexCount; v++) {
			// The old x is kept because vertexX[v] is overwritten before the z line uses it.
			int x = vertexX[v];
			vertexX[v] = x * c + vertexZ[v] * s >> 14;
			vertexZ[v] = vertexZ[v] * c - x * s >> 14;
		}
		boundsValid = false;
	}

	/** Rotation about x. */
	@Override
	final void AA(int angle) {
		int s = TrigTables.sine[angle & 0x3fff], c = TrigTables.cosine[angle & 0x3fff];
		for (int v = 0; v < vertexCount; v++) {
			int y = vertexY[v];
			vertexY[v] = y * c - vertexZ[v] * s >> 14;
			vertexZ[v] = y * s + vertexZ[v] * c >> 14;
		}
		boundsValid = false;
	}

	/** Rotation about z. */
	@Override
	final void v(int angle) {
		int s = TrigTables.sine[angle & 0x3fff], c = TrigTables.cosine[angle & 0x3fff];
		for (int v = 0; v < vertexCount; v++) {
			int x = vertexX[v];
			vertexX[v] = x * c - vertexY[v] * s >> 14;
			vertexY[v] = x * s + vertexY[v] * c >> 14;
		}
		boundsValid = false;
	}

	/** Quarter-turn steps about y (1 = 90 degrees). */
	@Override final void V(int quarters) { I((quarters & 3) << 12); }
	/** Rotation about y by a fraction given in 1/2048 units. */
	@Override final void va(int angle) { I(angle << 3); }
	/** Rotation about x by a fraction given in 1/2048 units. */
	@Override final void D(int angle) { AA(angle << 3); }

	/** Centres the model on the middle of its x and z bounds. */
	@Override
	final void Y() {
		computeBounds();
		// Only x and z are centred; heights stay. The division truncates toward zero.
		m(-(minX + maxX) / 2, 0, -(minZ + maxZ) / 2);
	}

	/** Ends an animation pass: bounds are recomputed on the next query. */
	@Override final void P() { boundsValid = false; }

	@Override final NativeMesh Z(NativeMesh mesh) { return mesh; }

	/** Shifts by the offsets and scales by scale / 128. */
	@Override
	final void applyOffsets(int x, int y, int z, int scale) {
		m(x, y, z);
		// 128 is the identity, so its scaling pass and rounding are skipped.
		if (scale != 128)
			l(scale, scale, scale);
	}

	/** Moves every vertex by (x, y, z) scaled by w / 128. */
	@Override
	final void ua(int x, int y, int z, int w) {
		// For example, x = 256 with w = 64 moves by 128.
		m(x * w >> 7, y * w >> 7, z * w >> 7);
	}

	/**
	 * Conforms the model to the ground: type 1 follows the primary ground's height under each
	 * vertex relative to (x, y, z); other types keep the model above the secondary ground.
	 */
	@Override
	final void OA(int type, int param, SceneRenderer primary, SceneRenderer secondary, int x, int y, int z) {
		// With no primary ground nothing changes and boundsValid stays as it was.
		if (primary == null)
			return;
		for (int v = 0; v < vertexCount; v++) {
			// h is the ground height under the vertex, measured from y.
			int h = primary.getHeight(vertexX[v] + x, vertexZ[v] + z) - y;
			if (type == 1)
				vertexY[v] += h;
			else if (secondary != null) {
				int top = secondary.getHeight(vertexX[v] + x, vertexZ[v] + z) - y;
				// Together with the add below, this caps the final y at top - param.
				if (vertexY[v] + h > top - param)
					vertexY[v] = top - param - h;
				vertexY[v] += h;
			} else
				vertexY[v] += h * param >> 8;
		}
		boundsValid = false;
	}

	/** The screen box of the model (at depth 0). */
	@Override
	final void computeScreenBounds(RenderSurface surface, LightingState bounds, int mode) {
		computeScreenBoundsAt(surface, bounds, mode, 0);
	}

	/** Positions the blend states' transforms: a copy of surface, or surface copied into the one kept. */
	@Override
	final void updateAttachments(RenderSurface surface) {
		if (blendStates != null)
			for (CameraBlendState state : blendStates) {
				if (state.transform != null)
					state.transform.la(surface);
				else
					state.transform = surface.copySurface();
			}
	}

	/** Whether the animation steps leave vertex v out (none here). */
	boolean skipVertex(int v) {
		return false;
	}

	/**
	 * The animation steps (E) on the vertex groups in labels: 0 sets the origin to the groups'
	 * centre plus (x, y, z), 1-3 as transformVertex; skipVertex's vertices are left out.
	 */
	final void transformGroups(int type, int[] labels, int x, int y, int z) {
		// Type 0 only sets the origin and moves no vertex, so boundsValid is left alone.
		if (type == 0) {
			int n = 0;
			// The sums start from zero. With no counted vertex the origin becomes just (x, y, z).
			originX = originY = originZ = 0;
			for (int label : labels) {
				// Labels past the end of vertexGroups are ignored. vertexGroups must be non-null
				// whenever labels is not empty.
				if (label >= vertexGroups.length)
					continue;
				for (int v : vertexGroups[label]) {
					if (skipVertex(v))
						continue;
					originX += vertexX[v];
					originY += vertexY[v];
					originZ += vertexZ[v];
					n++;
				}
			}
			originX = (n > 0 ? originX / n : 0) + x;
			originY = (n > 0 ? originY / n : 0) + y;
			originZ = (n > 0 ? originZ / n : 0) + z;
			return;
		}
		for (int label : labels) {
			if (label >= vertexGroups.length)
				continue;
			for (int v : vertexGroups[label])
				if (!skipVertex(v))
					transformVertex(type, v, x, y, z);
		}
		boundsValid = false;
	}

	/**
	 * One animation step on vertex v about the origin: 1 translates by (x, y, z), 2 rotates (x, y, z
	 * in 1/256 turns: about z, then x, then y), 3 scales (128 = 1); other types leave it.
	 */
	private void transformVertex(int type, int v, int x, int y, int z) {
		if (type == 1) {
			vertexX[v] += x;
			vertexY[v] += y;
			vertexZ[v] += z;
		} else if (type == 2) {
			// Types 2 and 3 work about the origin, so a type 0 step must have set it first.
			int px = vertexX[v] - originX, py = vertexY[v] - originY, pz = vertexZ[v] - originZ;
			// 256 steps times 64 gives the 16384-step table. For example, 64 becomes 4096, a
			// quarter turn.
			int ax = (x & 0xff) << 6, ay = (y & 0xff) << 6, az = (z & 0xff) << 6;
			int t;
			// A zero angle skips its pass and its rounding. The order z, x, y matters because
			// rotations do not commute.
			if (az != 0) {
				t = py * TrigTables.sine[az] + px * TrigTables.cosine[az] >> 14;
				py = py * TrigTables.cosine[az] - px * TrigTables.sine[az] >> 14;
				px = t;
			}
			if (ax != 0) {
				t = py * TrigTables.cosine[ax] - pz * TrigTables.sine[ax] >> 14;
				pz = py * TrigTables.sine[ax] + pz * TrigTables.cosine[ax] >> 14;
				py = t;
			}
			if (ay != 0) {
				t = pz * TrigTables.sine[ay] + px * TrigTables.cosine[ay] >> 14;
				pz = pz * TrigTables.cosine[ay] - px * TrigTables.sine[ay] >> 14;
				px = t;
			}
			vertexX[v] = px + originX;
			vertexY[v] = py + originY;
			vertexZ[v] = pz + originZ;
		} else if (type == 3) {
			// Division truncates toward zero, unlike l's shift. For example, an offset of -3 with
			// scale 64 gives -1 here, where >> 7 gives -2.
			vertexX[v] = (vertexX[v] - originX) * x / 128 + originX;
			vertexY[v] = (vertexY[v] - originY) * y / 128 + originY;
			vertexZ[v] = (vertexZ[v] - originZ) * z / 128 + originZ;
		}
	}
}
