/**
 * Software-rasterised model. It sorts its visible faces and particles into depth buckets, then
 * draws them from the highest bucket down to the lowest with the TriangleRasterizer bound to the
 * current thread.
 */
final class RasterModel extends SoftwareModel
{
	/**
	 * Drawer for the thread this model was last bound to. bindThreadBuffers sets it from that
	 * thread's RasterContext and clearDrawer sets it to null. Every draw path here therefore needs
	 * bindThreadBuffers to have run on the drawing thread first.
	 */
	private TriangleRasterizer triangleDrawer;

	/**
	 * Copies the drawer's clip width and centre into renderContext. renderFaces compares vertex X
	 * values against renderContext.clipWidth to set faceClipped, and drawClippedFace projects
	 * near-plane crossings around centreX and centreY. This therefore has to run after a drawer is
	 * bound and before either of those reads.
	 */
	@Override
	final void syncViewport()
	{
		renderContext.clipWidth = triangleDrawer.clipWidth;
		renderContext.centreX = triangleDrawer.centreX;
		renderContext.centreY = triangleDrawer.centreY;
	}

	/**
	 * Used only by mergeRenderers, when the array holds zero or more than one non-null model. The
	 * array is passed to the SoftwareModel constructor as it stands.
	 */
	private RasterModel(SoftwareDisplayTarget toolkit, RasterModel[] models)
	{
		super(toolkit, models);
	}

	/**
	 * Draws one face with no fog. A face that renderFaces marked nearClipped is handed whole to
	 * drawClippedFace; any other face sends its projected vertices straight to the drawer. A
	 * faceColourC of -1 selects one colour taken from colour A, and any other value gives
	 * per-vertex colours. A texture of -1, or no texture array at all, selects the untextured
	 * calls.
	 */
	private final void drawFace(int face)
	{
		if (nearClipped[face])
			drawClippedFace(face);
		else
		{
			short vertexA = faceVertexA[face];
			short vertexB = faceVertexB[face];
			short vertexC = faceVertexC[face];
			// faceClipped and nearClipped are both written by renderFaces for this face during the
			// same pass. Edge clipping here is only right for faces that were read back out of the
			// buckets.
			triangleDrawer.clipEdges = faceClipped[face];
			triangleDrawer.setFaceDepth(viewZ[vertexA], viewZ[vertexB], viewZ[vertexC]);
			// The drawer's alpha is the low byte of the face's alpha entry, or 0 when the model
			// carries no alpha array.
			if (faceAlpha == null)
				triangleDrawer.alpha = 0;
			else
				triangleDrawer.alpha = faceAlpha[face] & 0xff;
			if (faceTexture == null
					|| faceTexture[face] == -1) {
				// Flat faces are turned into RGB here, through Palette.hslToRgb on the low 16 bits
				// of colour A. The shaded call receives the three masked 16-bit colour values
				// without conversion.
				if (faceColourC[face] == -1)
					triangleDrawer.drawFlatTriangle(screenY[vertexA],
							screenY[vertexB], screenY[vertexC],
							screenX[vertexA], screenX[vertexB],
							screenX[vertexC],
							Palette.hslToRgb[faceColourA[face] & 0xffff]);
				else
					triangleDrawer.drawShadedTriangle(screenY[vertexA],
							screenY[vertexB], screenY[vertexC],
							screenX[vertexA], screenX[vertexB],
							screenX[vertexC], (faceColourA[face] & 0xffff),
							(faceColourB[face] & 0xffff),
							(faceColourC[face] & 0xffff));
			} else {
				int texA;
				int texB;
				int texC;
				// Without a mapping, the face's own three vertices define texture space. With one,
				// the mapping's low byte indexes textureVertexP, textureVertexM and
				// textureVertexN, and the view-space X, Y and Z of those vertices are what get
				// passed.
				if (faceTextureMapping == null
						|| faceTextureMapping[face] == -1)
				{
					texA = vertexA;
					texB = vertexB;
					texC = vertexC;
				} else {
					int mapping = faceTextureMapping[face] & 0xff;
					texA = textureVertexP[mapping];
					texB = textureVertexM[mapping];
					texC = textureVertexN[mapping];
				}
				// A flat textured face repeats colour A for all three vertices. The shaded variant
				// passes A, B and C without the 16-bit mask the untextured calls apply.
				if (faceColourC[face] == -1)
					triangleDrawer.drawTexturedTriangle(screenY[vertexA],
							screenY[vertexB], screenY[vertexC],
							screenX[vertexA], screenX[vertexB],
							screenX[vertexC],
							faceColourA[face], faceColourA[face],
							faceColourA[face], viewX[texA],
							viewX[texB], viewX[texC],
							viewY[texA], viewY[texB],
							viewY[texC], viewZ[texA],
							viewZ[texB], viewZ[texC],
							faceTexture[face]);
				else
					triangleDrawer.drawTexturedTriangle(screenY[vertexA],
							screenY[vertexB], screenY[vertexC],
							screenX[vertexA], screenX[vertexB],
							screenX[vertexC],
							faceColourA[face], faceColourB[face],
							faceColourC[face], viewX[texA],
							viewX[texB], viewX[texC],
							viewY[texA], viewY[texB],
							viewY[texC], viewZ[texA],
							viewZ[texB], viewZ[texC],
							faceTexture[face]);
			}
		}
	}

	/**
	 * Bit 0 of flags turns depth testing off: flags 1 gives depthTest false, while flags 0 or 2
	 * give true. Blending is switched off on every call, whatever the flags hold.
	 */
	@Override
	final void setRenderFlags(int flags)
	{
		triangleDrawer.depthTest = (flags & 0x1) == 0;
		triangleDrawer.blended = false;
	}

	/**
	 * Works in two stages. First, each face that passes the culling tests and each in-range
	 * particle is put into a depth bucket, where a higher index means a larger average
	 * vertexDepth. Then the buckets are walked from maxDepth - 1 down to 0, so higher buckets are
	 * drawn first. When facePriority is present, the walk instead copies entries into twelve
	 * priority lists, which are then drawn by priority, with priorities 10 and 11 slotted in by
	 * depth. lit selects drawLitFace over drawFace.
	 */
	@Override
	final void renderFaces(boolean clipNear, boolean lit, int depthOffset,
					int maxDepth, boolean hasParticles,
					int particleCount)
	{
		// depthShift is how far each depth is shifted right before it becomes a bucket index. When
		// the range already fits, the shift is 0: a maxDepth of 100 becomes 102, so the draw walk
		// starts at bucket 101. In the scaled case, maxDepth is shifted by the same amount before
		// the 2 is added, so the walk's start is in the same units as the bucket indices.
		int depthShift;
		// scale the depth range down so that it fits into the 2200 buckets
		if (maxDepth + 2 > 2200) {
			depthShift = 1 + BitMath.bitLength(maxDepth, 36161)
					- SoftwareModel.depthBucketBits;
			maxDepth = (maxDepth >> depthShift) + 2;
		} else {
			depthShift = 0;
			maxDepth = maxDepth + 2;
		}
		// All 2200 counters are cleared on each call. Overflow lists are not cleared here; each
		// one is cleared when a bucket first claims it below.
		for (int bucket = 0; bucket < 2200; bucket++)
			bucketCounts[bucket] = 0;
		// Number of overflow lists handed out during this call. It never passes 512; once it
		// reaches 512, full buckets that have no list yet take no more entries.
		int overflowUsed = 0;
		// faceEffectIndex maps a face index to that face's position in faceEffects. Only the
		// effect faces' entries are written here. The loops below read -1 as "no effect", so every
		// other entry must already hold -1 when this runs.
		if (faceEffects != null) {
			for (int index = 0; index < faceEffectCount; index++) {
				LocationData effect = faceEffects[index];
				faceEffectIndex[effect.id] = index;
			}
		}
		// A faceColourC of -2 keeps the face out of the buckets entirely, so it is not drawn in
		// this pass.
		for (int face = 0; face < faceCount; face++)
		{
			if (faceColourC[face] != -2) {
				short vertexA = faceVertexA[face];
				short vertexB = faceVertexB[face];
				short vertexC = faceVertexC[face];
				int xA = screenX[vertexA];
				int xB = screenX[vertexB];
				int xC = screenX[vertexC];
				// When clipNear is set and any vertex's screen X is -5000, the face is tested in
				// view space rather than by its screen winding. If it passes, it is marked
				// nearClipped so that drawFace hands it to drawClippedFace.
				if (clipNear && (xA == -5000 || xB == -5000
						|| xC == -5000)) {
					int ax = viewX[vertexA];
					int bx = viewX[vertexB];
					int cx = viewX[vertexC];
					int ay = viewY[vertexA];
					int by = viewY[vertexB];
					int cy = viewY[vertexC];
					int az = viewZ[vertexA];
					int bz = viewZ[vertexB];
					int cz = viewZ[vertexC];
					// Edge vectors A - B and C - B, both taken relative to vertex B.
					int dx1 = ax - bx;
					int dx2 = cx - bx;
					int dy1 = ay - by;
					int dy2 = cy - by;
					int dz1 = az - bz;
					int dz2 = cz - bz;
					// back-face test in view space for faces crossing the near plane
					int facing = (bx * (dy1 * dz2 - dz1 * dy2)
							+ by * (dz1 * dx2 - dx1 * dz2)
							+ bz * (dx1 * dy2 - dy1 * dx2));
					// facing is B · ((A - B) × (C - B)), the dot product of vertex B with the face
					// normal, and only a positive value keeps the face. Zero, where the view
					// origin lies in the face's plane, drops it.
					if (facing > 0)
					{
						nearClipped[face] = true;
						// The bucket is the integer mean of the three vertexDepth values, then
						// shifted. Depths 300, 330 and 361 give 991 / 3 = 330, and with depthShift
						// 1 the face lands in bucket 165.
						int bucket
								= ((vertexDepth[vertexA]
								+ vertexDepth[vertexB]
								+ vertexDepth[vertexC]) / 3 >> depthShift);
						// Each bucket holds its first 64 entries inline. When a 65th arrives, the
						// count is exactly 64 and the next free overflow list is claimed. The
						// bucket's count is then replaced by 65 plus that list's number, so a
						// count above 64 no longer counts entries but names a list. For example,
						// the 65th face of a bucket, with two lists already in use, sets the count
						// to 67 and goes into overflow list 2.
						if (bucketCounts[bucket] < 64)
							buckets[bucket][bucketCounts[bucket]++]
							= face;
						else {
							int overflow = bucketCounts[bucket];
							if (overflow == 64) {
								// With all 512 lists taken, continue skips this face, so it is not
								// drawn in this call.
								if (overflowUsed == 512)
									continue;
								overflowCounts[overflowUsed] = 0;
								bucketCounts[bucket] = overflow = 65 + overflowUsed++;
							}
							// Turns the stored 65-based value back into the overflow list number.
							overflow -= 65;
							overflowBuckets[overflow][overflowCounts[overflow]++]
							= face;
						}
					}
				} else if (faceEffectIndex[face] != -1
						|| (((xA - xB)
								* (screenY[vertexC] - screenY[vertexB]))
							- ((screenY[vertexA] - screenY[vertexB])
							* (xC - xB)) > 0)) {
					// Reached when the face carries an effect, or when its screen-space winding
					// (xA - xB)(yC - yB) - (yA - yB)(xC - xB) is positive. Effect faces are
					// bucketed whatever their winding. Faces that fail both tests are not
					// bucketed, and their nearClipped and faceClipped values are left unchanged.
					nearClipped[face] = false;
					// faceClipped is set when any vertex X lies outside 0 to clipWidth, with both
					// ends inclusive. With clipWidth 511, an X of 511 needs no clipping, but 512
					// or -1 does.
					if (xA >= 0 && xB >= 0 && xC >= 0
							&& xA <= renderContext.clipWidth
							&& xB <= renderContext.clipWidth
							&& xC <= renderContext.clipWidth)
						faceClipped[face] = false;
					else
						faceClipped[face] = true;
					int bucket = ((vertexDepth[vertexA]
							+ vertexDepth[vertexB]
							+ vertexDepth[vertexC]) / 3 >> depthShift);
					if (bucketCounts[bucket] < 64)
						buckets[bucket][bucketCounts[bucket]++]
						= face;
					else {
						int overflow = bucketCounts[bucket];
						if (overflow == 64) {
							if (overflowUsed == 512)
								continue;
							overflowCounts[overflowUsed] = 0;
							bucketCounts[bucket] = overflow = 65 + overflowUsed++;
						}
						overflow -= 65;
						overflowBuckets[overflow][overflowCounts[overflow]++]
						= face;
					}
				}
			}
		}
		// Particles are bucketed by particleDepth minus depthOffset, using the same shift as
		// faces. The encoding puts particle 0 at 65536, so every entry of at least 65536 is read
		// as a particle and every entry below it as a face index. This split holds only while face
		// indices stay under 65536.
		if (hasParticles) {
			// particle entries are stored as (index + 1) << 16 to tell them from faces
			for (int index = 0; index < particleCount; index++) {
				int bucket = particleDepth[index] - depthOffset >> depthShift;
				// Particles whose bucket falls outside 0 to 2199 are left out of this pass.
				if (bucket >= 0 && bucket < 2200) {
					if (bucketCounts[bucket] < 64)
						buckets[bucket][bucketCounts[bucket]++]
						= index + 1 << 16;
					else {
						int overflow = bucketCounts[bucket];
						if (overflow == 64) {
							if (overflowUsed == 512)
								continue;
							overflowCounts[overflowUsed] = 0;
							bucketCounts[bucket] = overflow = 65 + overflowUsed++;
						}
						overflow -= 65;
						overflowBuckets[overflow][overflowCounts[overflow]++]
						= index + 1 << 16;
					}
				}
			}
		}
		// Without per-face priorities, the buckets alone fix the drawing order. The three branches
		// below share the walk from maxDepth - 1 down to 0 and differ only in what they draw for
		// each entry.
		if (facePriority == null)
		{
			// With no particles and no effects, every entry is a plain face index and is drawn
			// with no further checks.
			if (!hasParticles && faceEffects == null) {
				if (lit)
				{
					for (int bucket = maxDepth - 1; bucket >= 0; bucket--)
					{
						// A count of 0 draws nothing inline, and a bucket with 0 entries cannot
						// hold an overflow list either.
						int count = bucketCounts[bucket];
						if (count > 0)
						{
							int limit;
							// limit caps the inline read at 64, because a count above 64 names an
							// overflow list rather than giving a size. The bucket's remaining
							// entries are then read from that list.
							if (count > 64)
								limit = 64;
							else
								limit = count;
							int[] entries = buckets[bucket];
							for (int index = 0; index < limit; index++)
								drawLitFace(entries[index]);
						}
						if (count > 64) {
							// Subtracting 65 from the stored count gives the overflow list number,
							// and that list's own counter gives its length.
							int overflow = (bucketCounts[bucket]
									- 64 - 1);
							int[] entries = overflowBuckets[overflow];
							for (int index = 0;
								 index < overflowCounts[overflow];
								 index++)
								drawLitFace(entries[index]);
						}
					}
				} else {
					// Same walk as the lit one, drawing each face without fog.
					for (int bucket = maxDepth - 1; bucket >= 0; bucket--)
					{
						int count = bucketCounts[bucket];
						if (count > 0)
						{
							int limit;
							if (count > 64)
								limit = 64;
							else
								limit = count;
							int[] entries = buckets[bucket];
							for (int index = 0; index < limit; index++)
								drawFace(entries[index]);
						}
						if (count > 64) {
							int overflow = (bucketCounts[bucket] - 64
									- 1);
							int[] entries = overflowBuckets[overflow];
							for (int index = 0;
								 index < overflowCounts[overflow]; index++)
								drawFace(entries[index]);
						}
					}
				}
			} else if (lit) {
				// The lit walk with effects or particles draws faces only. Particle entries are
				// passed over, effect faces flagged hidesFace are skipped, and no effect triangle
				// is drawn.
				for (int bucket = maxDepth - 1; bucket >= 0; bucket--) {
					int count = bucketCounts[bucket];
					if (count > 0)
					{
						int limit;
						if (count > 64)
							limit = 64;
						else
							limit = count;
						int[] entries = buckets[bucket];
						for (int index = 0; index < limit; index++) {
							int entry = entries[index];
							if (entry < 65536) {
								int effectIndex = faceEffectIndex[entry];
								if (effectIndex != -1
										&& (faceEffects[effectIndex]
										.hidesFace))
									continue;
								drawLitFace(entry);
							}
						}
					}
					// Overflow entries are filtered exactly like the inline ones above.
					if (count > 64) {
						int overflow = (bucketCounts[bucket] - 64
								- 1);
						int[] entries = overflowBuckets[overflow];
						for (int index = 0; index < overflowCounts[overflow];
							 index++) {
							int entry = entries[index];
							if (entry < 65536) {
								int effectIndex = faceEffectIndex[entry];
								if (effectIndex != -1
										&& (faceEffects[effectIndex]
										.hidesFace))
									continue;
								drawLitFace(entry);
							}
						}
					}
				}
			} else {
				// The unlit walk draws everything. An effect face is drawn unless hidesFace is
				// set, and its effect triangle is then drawn in either case, using the colour
				// state at the same index in effectStates. Particles are drawn as spans.
				for (int bucket = maxDepth - 1; bucket >= 0; bucket--)
				{
					int count = bucketCounts[bucket];
					if (count > 0)
					{
						int limit;
						if (count > 64)
							limit = 64;
						else
							limit = count;
						int[] entries = buckets[bucket];
						for (int index = 0; index < limit; index++) {
							int entry = entries[index];
							if (entry < 65536) {
								int effectIndex = faceEffectIndex[entry];
								if (effectIndex != -1) {
									LocationData effect
											= faceEffects[effectIndex];
									ColourState state
											= effectStates[effectIndex];
									if (!effect.hidesFace)
										drawFace(entry);
									// The effect colour is masked to 16 bits; the other arguments
									// come straight from the effect state and the effect.
									toolkit.drawTriangle
											(state.contrast,
													state.bias,
													state.gamma, state.tint,
													state.spare, state.alpha,
													effect.colour & 0xffff,
													state.hue,
													effect.drawType,
													effect.drawFlags);
								} else
									drawFace(entries[index]);
							} else {
								// Undoes the particle encoding: an entry of 196608 (3 << 16) names
								// particle 2.
								int particleIndex = (entry >> 16) - 1;
								ModelParticle particle
										= (particles[particleIndex]);
								// A depth of 0 is raised to 1 so the division below cannot divide
								// by zero. The last argument scales pixelHeight by focalX, drops
								// 12 fraction bits and divides by depth. For example, pixelHeight
								// 64 and focalX 512 give 32768 >> 12 = 8, and at z 4 the final
								// argument is 2.
								int z = particleDepth[particleIndex];
								if (z == 0)
									z = 1;
								toolkit.drawSpan
										(particle,
												particleX[particleIndex],
												particleY[particleIndex], z,
												((particle.pixelHeight
														* toolkit.focalX)
														>> 12) / z);
							}
						}
					}
					// Overflow entries get the same effect, face and particle handling as the
					// inline ones.
					if (count > 64) {
						int overflow = (bucketCounts[bucket] - 64
								- 1);
						int[] entries = overflowBuckets[overflow];
						for (int index = 0; index < overflowCounts[overflow];
							 index++) {
							int entry = entries[index];
							if (entry < 65536) {
								int effectIndex = faceEffectIndex[entry];
								if (effectIndex != -1) {
									LocationData effect
											= faceEffects[effectIndex];
									ColourState state
											= effectStates[effectIndex];
									if (!effect.hidesFace)
										drawFace(entry);
									toolkit.drawTriangle
											(state.contrast,
													state.bias,
													state.gamma,
													state.tint,
													state.spare,
													state.alpha,
													effect.colour & 0xffff,
													state.hue,
													effect.drawType,
													effect.drawFlags);
								} else
									drawFace(entries[index]);
							} else {
								int particleIndex = (entry >> 16) - 1;
								ModelParticle particle
										= (particles[particleIndex]);
								int z = particleDepth[particleIndex];
								if (z == 0)
									z = 1;
								toolkit.drawSpan(
										particle,
										particleX[particleIndex],
										particleY[particleIndex], z,
										((toolkit.focalX
												* (particle
												.pixelHeight))
												>> 12) / z);
							}
						}
					}
				}
			}
		} else {
			// Priority mode walks the buckets from high to low exactly as above, but copies
			// entries into twelve priority lists instead of drawing them. Each list therefore ends
			// up in descending bucket order.
			for (int priority = 0; priority < 12; priority++) {
				priorityCounts[priority] = 0;
				priorityDepthSums[priority] = 0;
			}
			// With particles present, a particle entry takes its list from its own priority field,
			// and a face entry takes its list from facePriority.
			if (hasParticles) {
				for (int bucket = maxDepth - 1; bucket >= 0; bucket--)
				{
					int count = bucketCounts[bucket];
					if (count > 0)
					{
						int limit;
						if (count > 64)
							limit = 64;
						else
							limit = count;
						int[] entries = buckets[bucket];
						for (int index = 0; index < limit; index++) {
							int entry = entries[index];
							if (entry < 65536) {
								// Entries with priority below 10 add their bucket to a running sum
								// used for the averages below. Priorities 10 and 11 instead keep
								// each entry's bucket in priority10Depths or priority11Depths at
								// the same slot. Those depth arrays are therefore non-increasing
								// and run parallel to their lists.
								byte priority = facePriority[entry];
								int slot = (priorityCounts[priority]++);
								priorityFaces[priority][slot] = entry;
								if (priority < 10)
									priorityDepthSums[priority] += bucket;
								else if (priority == 10)
									priority10Depths[slot] = bucket;
								else
									priority11Depths[slot] = bucket;
							} else
							{
								byte priority
										= particles[
											(entry >> 16) - 1].priority;
								int slot = (priorityCounts[priority]++);
								priorityFaces[priority][slot] = entry;
								if (priority < 10)
									priorityDepthSums[priority] += bucket;
								else if (priority == 10)
									priority10Depths[slot] = bucket;
								else
									priority11Depths[slot] = bucket;
							}
						}
					}
					if (count > 64) {
						int overflow = (bucketCounts[bucket] - 64
								- 1);
						int[] entries = overflowBuckets[overflow];
						for (int index = 0; index < overflowCounts[overflow];
							 index++) {
							int entry = entries[index];
							if (entry < 65536) {
								byte priority = facePriority[entry];
								int slot = (priorityCounts[priority]++);
								priorityFaces[priority][slot] = entry;
								if (priority < 10)
									priorityDepthSums[priority] += bucket;
								else if (priority == 10)
									priority10Depths[slot] = bucket;
								else
									priority11Depths[slot] = bucket;
							} else
							{
								byte priority
										= particles[
											(entry >> 16) - 1].priority;
								int slot = (priorityCounts[priority]++);
								priorityFaces[priority][slot] = entry;
								if (priority < 10)
									priorityDepthSums[priority] += bucket;
								else if (priority == 10)
									priority10Depths[slot] = bucket;
								else
									priority11Depths[slot] = bucket;
							}
						}
					}
				}
			} else {
				// Without particles, every entry is a face index, so no 65536 test is needed.
				for (int bucket = maxDepth - 1; bucket >= 0; bucket--) {
					int count = bucketCounts[bucket];
					if (count > 0) {
						int limit;
						if (count > 64)
							limit = 64;
						else
							limit = count;
						int[] entries = buckets[bucket];
						for (int index = 0; index < limit; index++)
						{
							int entry = entries[index];
							byte priority = facePriority[entry];
							int slot = priorityCounts[priority]++;
							priorityFaces[priority][slot] = entry;
							if (priority < 10)
								priorityDepthSums[priority] += bucket;
							else if (priority == 10)
								priority10Depths[slot] = bucket;
							else
								priority11Depths[slot] = bucket;
						}
					}
					if (count > 64) {
						int overflow = (bucketCounts[bucket] - 64
								- 1);
						int[] entries = overflowBuckets[overflow];
						for (int index = 0; index < overflowCounts[overflow];
							 index++) {
							int entry = entries[index];
							byte priority = facePriority[entry];
							int slot = (priorityCounts[priority]++);
							priorityFaces[priority][slot] = entry;
							if (priority < 10)
								priorityDepthSums[priority] += bucket;
							else if (priority == 10)
								priority10Depths[slot] = bucket;
							else
								priority11Depths[slot] = bucket;
						}
					}
				}
			}
			// averageLow is the mean bucket over all priority 1 and 2 entries, or 0 when both
			// lists are empty. Sums of 300 and 100 over counts of 2 and 2 give 400 / 4 = 100.
			// averageMid does the same for priorities 3 and 4, and averageHigh for 6 and 8.
			int averageLow = 0;
			if (priorityCounts[1] > 0 || priorityCounts[2] > 0)
				averageLow = ((priorityDepthSums[1] + priorityDepthSums[2])
						/ (priorityCounts[1] + priorityCounts[2]));
			int averageMid = 0;
			if (priorityCounts[3] > 0 || priorityCounts[4] > 0)
				averageMid = ((priorityDepthSums[3] + priorityDepthSums[4])
						/ (priorityCounts[3] + priorityCounts[4]));
			int averageHigh = 0;
			if (priorityCounts[6] > 0 || priorityCounts[8] > 0)
				averageHigh = ((priorityDepthSums[6] + priorityDepthSums[8])
						/ (priorityCounts[6] + priorityCounts[8]));
			// faces of priority 10 and then 11 are interleaved with the lower priorities by depth
			int position = 0;
			// position, length, lateFaces and lateDepths form one cursor that runs through the
			// priority 10 list and then on into the priority 11 list.
			int length = priorityCounts[10];
			int[] lateFaces = priorityFaces[10];
			int[] lateDepths = priority10Depths;
			// An empty priority 10 list moves the cursor straight to priority 11.
			if (position == length) {
				position = 0;
				length = priorityCounts[11];
				lateFaces = priorityFaces[11];
				lateDepths = priority11Depths;
			}
			int lateDepth;
			// lateDepth is the bucket of the next undrawn late entry, or -1000 once the cursor is
			// exhausted. -1000 is below every bucket and every average, so the interleaving loops
			// stop on it.
			if (position < length)
				lateDepth = lateDepths[position];
			else
				lateDepth = -1000;
			// Priorities 0 to 9 are drawn in ascending order. Just before priority 0, every late
			// entry whose bucket exceeds averageLow is drawn; before priority 3 the same test uses
			// averageMid, and before priority 5 it uses averageHigh. Each inner loop tests
			// priority in its condition, so it runs only on its own iteration.
			for (int priority = 0; priority < 10; priority++) {
				if (lit) {
					// Example: priority 10 buckets of 900 and 400 with an averageLow of 500 draw
					// the 900 entry here and leave the 400 entry for a later check. In this lit
					// form, particle entries are passed over and hidden effect faces are skipped.
					// The update clause reloads lateDepth after each step, from priority 11 once
					// the cursor has switched.
					for (; priority == 0 && lateDepth > averageLow;
						 lateDepth = (position < length ? lateDepths[position]
								 : -1000)) {
						int entry = lateFaces[position++];
						if (entry < 65536) {
							int effectIndex = faceEffectIndex[entry];
							if (effectIndex == -1
									|| !(faceEffects[effectIndex]
									.hidesFace))
								drawLitFace(entry);
						}
						// The identity check stops the cursor from switching again once it is
						// already on priority 11. At the end of that list, position equals length
						// and lateDepth becomes -1000.
						if (position == length
								&& lateFaces != priorityFaces[11]) {
							position = 0;
							length = priorityCounts[11];
							lateFaces = priorityFaces[11];
							lateDepths = priority11Depths;
						}
					}
					// The same interleaving as before priority 0, tested against averageMid.
					for (; priority == 3 && lateDepth > averageMid;
						 lateDepth = (position < length ? lateDepths[position]
								 : -1000)) {
						int entry = lateFaces[position++];
						if (entry < 65536) {
							int effectIndex = faceEffectIndex[entry];
							if (effectIndex == -1
									|| !(faceEffects[effectIndex]
									.hidesFace))
								drawLitFace(entry);
						}
						if (position == length
								&& lateFaces != priorityFaces[11]) {
							position = 0;
							length = priorityCounts[11];
							lateFaces = priorityFaces[11];
							lateDepths = priority11Depths;
						}
					}
					// The same again before priority 5, tested against averageHigh.
					for (; priority == 5 && lateDepth > averageHigh;
						 lateDepth = (position < length ? lateDepths[position]
								 : -1000)) {
						int entry = lateFaces[position++];
						if (entry < 65536) {
							int effectIndex = faceEffectIndex[entry];
							if (effectIndex == -1
									|| !(faceEffects[effectIndex]
									.hidesFace))
								drawLitFace(entry);
						}
						if (position == length
								&& lateFaces != priorityFaces[11]) {
							position = 0;
							length = priorityCounts[11];
							lateFaces = priorityFaces[11];
							lateDepths = priority11Depths;
						}
					}
				} else {
					// The unlit interleaving mirrors the lit one, but draws effect triangles and
					// particle spans the same way as the unlit bucket walk.
					for (; priority == 0 && lateDepth > averageLow;
						 lateDepth = (position < length ? lateDepths[position]
								 : -1000)) {
						int entry = lateFaces[position++];
						if (entry < 65536) {
							int effectIndex = faceEffectIndex[entry];
							if (effectIndex != -1) {
								LocationData effect
										= faceEffects[effectIndex];
								ColourState state
										= effectStates[effectIndex];
								if (!effect.hidesFace)
									drawFace(entry);
								toolkit.drawTriangle
										(state.contrast, state.bias,
												state.gamma, state.tint,
												state.spare, state.alpha,
												effect.colour & 0xffff,
												state.hue, effect.drawType,
												effect.drawFlags);
							} else
								drawFace(entry);
						} else {
							int particleIndex = (entry >> 16) - 1;
							ModelParticle particle
									= (particles[particleIndex]);
							int z = particleDepth[particleIndex];
							if (z == 0)
								z = 1;
							toolkit.drawSpan
									(particle,
											particleX[particleIndex],
											particleY[particleIndex], z,
											((toolkit.focalX
													* (particle
													.pixelHeight))
													>> 12) / z);
						}
						if (position == length
								&& lateFaces != priorityFaces[11]) {
							position = 0;
							length = priorityCounts[11];
							lateFaces = priorityFaces[11];
							lateDepths = priority11Depths;
						}
					}
					for (; priority == 3 && lateDepth > averageMid;
						 lateDepth = (position < length ? lateDepths[position]
								 : -1000)) {
						int entry = lateFaces[position++];
						if (entry < 65536) {
							int effectIndex = faceEffectIndex[entry];
							if (effectIndex != -1) {
								LocationData effect
										= faceEffects[effectIndex];
								ColourState state
										= effectStates[effectIndex];
								if (!effect.hidesFace)
									drawFace(entry);
								toolkit.drawTriangle
										(state.contrast, state.bias,
												state.gamma, state.tint,
												state.spare, state.alpha,
												effect.colour & 0xffff,
												state.hue, effect.drawType,
												effect.drawFlags);
							} else
								drawFace(entry);
						} else {
							int particleIndex = (entry >> 16) - 1;
							ModelParticle particle
									= (particles[particleIndex]);
							int z = particleDepth[particleIndex];
							if (z == 0)
								z = 1;
							toolkit.drawSpan
									(particle,
											particleX[particleIndex],
											particleY[particleIndex], z,
											((toolkit.focalX
													* (particle
													.pixelHeight))
													>> 12) / z);
						}
						if (position == length
								&& lateFaces != priorityFaces[11]) {
							position = 0;
							length = priorityCounts[11];
							lateFaces = priorityFaces[11];
							lateDepths = priority11Depths;
						}
					}
					for (; priority == 5 && lateDepth > averageHigh;
						 lateDepth = (position < length ? lateDepths[position]
								 : -1000)) {
						int entry = lateFaces[position++];
						if (entry < 65536) {
							int effectIndex = faceEffectIndex[entry];
							if (effectIndex != -1) {
								LocationData effect
										= faceEffects[effectIndex];
								ColourState state
										= effectStates[effectIndex];
								if (!effect.hidesFace)
									drawFace(entry);
								toolkit.drawTriangle
										(state.contrast, state.bias,
												state.gamma, state.tint,
												state.spare, state.alpha,
												effect.colour & 0xffff,
												state.hue, effect.drawType,
												effect.drawFlags);
							} else
								drawFace(entry);
						} else {
							int particleIndex = (entry >> 16) - 1;
							ModelParticle particle
									= (particles[particleIndex]);
							int z = particleDepth[particleIndex];
							if (z == 0)
								z = 1;
							toolkit.drawSpan
									(particle,
											particleX[particleIndex],
											particleY[particleIndex], z,
											((toolkit.focalX
													* (particle
													.pixelHeight))
													>> 12) / z);
						}
						if (position == length
								&& lateFaces != priorityFaces[11]) {
							position = 0;
							length = priorityCounts[11];
							lateFaces = priorityFaces[11];
							lateDepths = priority11Depths;
						}
					}
				}
				// After any late entries, the priority's own list is drawn, already in descending
				// bucket order.
				int count = priorityCounts[priority];
				int[] faces = priorityFaces[priority];
				// Per-entry checks are needed only when particles or effects exist. The lit
				// variant skips particles and hidden effect faces, while the unlit one also draws
				// effect triangles and spans.
				if (hasParticles || faceEffects != null) {
					if (lit) {
						for (int index = 0;
							 index < count; index++) {
							int entry = faces[index];
							if (entry < 65536) {
								int effectIndex
										= faceEffectIndex[entry];
								if (effectIndex != -1
										&& (faceEffects[effectIndex]
										.hidesFace))
									continue;
								drawLitFace(entry);
							}
						}
					} else {
						for (int index = 0;
							 index < count; index++) {
							int entry = faces[index];
							if (entry < 65536) {
								int effectIndex
										= faceEffectIndex[entry];
								if (effectIndex != -1) {
									LocationData effect
											= faceEffects
											[effectIndex];
									ColourState state
											= effectStates
											[effectIndex];
									if (!effect.hidesFace)
										drawFace(entry);
									toolkit.drawTriangle
											(state.contrast,
													state.bias,
													state.gamma,
													state.tint,
													state.spare,
													state.alpha,
													effect.colour & 0xffff,
													state.hue,
													effect.drawType,
													effect.drawFlags);
								} else
									drawFace(entry);
							} else {
								int particleIndex = (entry >> 16) - 1;
								ModelParticle particle
										= (particles
										[particleIndex]);
								int z
										= particleDepth[particleIndex];
								if (z == 0)
									z = 1;
								toolkit.drawSpan
										(particle,
												particleX[particleIndex],
												particleY[particleIndex],
												z,
												((particle
														.pixelHeight
														* toolkit.focalX)
														>> 12) / z);
							}
						}
					}
				} else if (lit) {
					// With neither particles nor effects, every entry is a face index.
					for (int index = 0; index < count;
						 index++)
						drawLitFace(faces[index]);
				} else {
					for (int index = 0; index < count;
						 index++)
						drawFace(faces[index]);
				}
			}
			// Any late entries still left after priority 9 are drawn now, whatever their depth, in
			// list order: priority 10 first, then 11.
			if (hasParticles || faceEffects != null) {
				if (lit) {
					// Loops until the cursor is exhausted. position advances before the switch
					// test, so reaching the end of priority 10 moves on to priority 11 within the
					// same step.
					while (lateDepth != -1000) {
						int entry = lateFaces[position++];
						if (entry < 65536) {
							int effectIndex = faceEffectIndex[entry];
							if (effectIndex == -1
									|| !(faceEffects[effectIndex]
									.hidesFace))
								drawLitFace(entry);
						}
						if (position == length
								&& lateFaces != priorityFaces[11]) {
							position = 0;
							lateFaces = priorityFaces[11];
							length = priorityCounts[11];
							lateDepths = priority11Depths;
						}
						if (position < length)
							lateDepth = lateDepths[position];
						else
							lateDepth = -1000;
					}
				} else {
					while (lateDepth != -1000) {
						int entry = lateFaces[position++];
						if (entry < 65536) {
							int effectIndex = faceEffectIndex[entry];
							if (effectIndex != -1) {
								LocationData effect
										= faceEffects[effectIndex];
								ColourState state
										= effectStates[effectIndex];
								if (!effect.hidesFace)
									drawFace(entry);
								toolkit.drawTriangle
										(state.contrast, state.bias,
												state.gamma, state.tint,
												state.spare, state.alpha,
												effect.colour & 0xffff,
												state.hue, effect.drawType,
												effect.drawFlags);
							} else
								drawFace(entry);
						} else {
							int particleIndex = (entry >> 16) - 1;
							ModelParticle particle
									= (particles[particleIndex]);
							int z = particleDepth[particleIndex];
							if (z == 0)
								z = 1;
							toolkit.drawSpan
									(particle,
											particleX[particleIndex],
											particleY[particleIndex], z,
											((toolkit.focalX
													* (particle
													.pixelHeight))
													>> 12) / z);
						}
						if (position == length
								&& lateFaces != priorityFaces[11]) {
							position = 0;
							lateFaces = priorityFaces[11];
							length = priorityCounts[11];
							lateDepths = priority11Depths;
						}
						if (position < length)
							lateDepth = lateDepths[position];
						else
							lateDepth = -1000;
					}
				}
			} else if (lit) {
				// Plain lit form with no particles or effects: every late entry is a face.
				while (lateDepth != -1000)
				{
					drawLitFace(lateFaces[position++]);
					if (position == length
							&& lateFaces != priorityFaces[11])
					{
						position = 0;
						lateFaces = priorityFaces[11];
						length = priorityCounts[11];
						lateDepths = priority11Depths;
					}
					if (position < length)
						lateDepth = lateDepths[position];
					else
						lateDepth = -1000;
				}
			} else {
				// Plain unlit form of the same drain.
				while (lateDepth != -1000) {
					drawFace(lateFaces[position++]);
					if (position == length
							&& lateFaces != priorityFaces[11]) {
						position = 0;
						lateFaces = priorityFaces[11];
						length = priorityCounts[11];
						lateDepths = priority11Depths;
					}
					if (position < length)
						lateDepth = lateDepths[position];
					else
						lateDepth = -1000;
				}
			}
		}
	}

	/**
	 * Builds a model from the toolkit alone; copy uses it for each fresh model it makes.
	 */
	RasterModel(SoftwareDisplayTarget toolkit)
	{
		super(toolkit);
	}

	/**
	 * After this, any draw needs bindThreadBuffers again to reattach a drawer.
	 */
	@Override
	final void clearDrawer()
	{
		triangleDrawer = null;
	}

	/**
	 * Passes the template and its four int arguments to SoftwareModel unchanged.
	 */
	RasterModel(SoftwareDisplayTarget toolkit, ModelTemplate template, int arg0,
				int arg1, int arg2, int arg3)
	{
		super(toolkit, template, arg0, arg1, arg2, arg3);
	}

	/**
	 * Types 1 to 5 each reuse their own cached copy-and-base pair, while any other type builds a
	 * fresh RasterModel and uses it as both. buildSubModel is told whether the type was non-zero,
	 * so type 0 passes false, while a fresh model made for type 7 still passes true.
	 */
	@Override
	final Model copy(byte type, int flags, boolean shallow)
	{
		// checkThread runs for the calling thread before any cached model is read.
		checkThread(Thread.currentThread());
		SoftwareModel copy;
		SoftwareModel base;
		if (type == 1)
		{
			copy = cachedCopy1;
			base = cachedBase1;
		}
		else if (type == 2)
		{
			copy = cachedCopy2;
			base = cachedBase2;
		}
		else if (type == 3)
		{
			copy = cachedCopy3;
			base = cachedBase3;
		}
		else if (type == 4)
		{
			copy = cachedCopy4;
			base = cachedBase4;
		}
		else if (type == 5)
		{
			copy = cachedCopy5;
			base = cachedBase5;
		}
		else
			base = copy
					= new RasterModel(toolkit);
		return buildSubModel(base, copy, flags, type != 0, shallow);
	}

	/**
	 * Draws one face with fog blended in. The fog mode depends on toolkit.stateSaved.
	 */
	private final void drawLitFace(int face)
	{
		// When no state is saved, each vertex's fog is its vertexFogDepth minus farLimit, clamped
		// to 0..255. With farLimit 200, fog depths of 150, 300 and 500 give 0, 100 and 255.
		if (!toolkit.stateSaved) {
			short vertexA = faceVertexA[face];
			short vertexB = faceVertexB[face];
			short vertexC = faceVertexC[face];
			int fogA = vertexFogDepth[vertexA] - toolkit.farLimit;
			if (fogA > 255)
				fogA = 255;
			else if (fogA < 0)
				fogA = 0;
			int fogB = vertexFogDepth[vertexB] - toolkit.farLimit;
			if (fogB > 255)
				fogB = 255;
			else if (fogB < 0)
				fogB = 0;
			int fogC = vertexFogDepth[vertexC] - toolkit.farLimit;
			if (fogC > 255)
				fogC = 255;
			else if (fogC < 0)
				fogC = 0;
			// The sum picks the path. 0 means no vertex has fog, so drawFace draws the face
			// unchanged, including its near-clipping route; 765 skips the face; anything in
			// between is blended here.
			int fogTotal = fogA + fogB + fogC;
			// 765 means all three vertices are fully fogged
			if (fogTotal != 765) {
				if (fogTotal == 0)
					drawFace(face);
				else {
					// Partly fogged faces are drawn straight from their screen coordinates,
					// without the nearClipped check that drawFace makes.
					if (faceAlpha == null)
						triangleDrawer.alpha = 0;
					else
						triangleDrawer.alpha
								= faceAlpha[face] & 0xff;
					triangleDrawer.clipEdges = faceClipped[face];
					triangleDrawer.setFaceDepth(viewZ[vertexA], viewZ[vertexB], viewZ[vertexC]);
					if (faceTexture == null
							|| faceTexture[face] == -1) {
						// Each vertex colour is ColourBlender.blend of the fog colour, carrying
						// that vertex's fog amount in its top byte, with the face's RGB and a
						// fixed byte of 96. A flat face uses colour A at every vertex.
						if (faceColourC[face] == -1)
							triangleDrawer.drawRgbShadedTriangle
									(screenY[vertexA],
											screenY[vertexB],
											screenY[vertexC],
											screenX[vertexA],
											screenX[vertexB],
											screenX[vertexC],
											(ColourBlender.blend
													((fogA << 24
															| toolkit.colour),
															(Palette.hslToRgb
																	[(faceColourA[face]
																	& 0xffff)]),
															(byte) 96)),
											(ColourBlender.blend
													((fogB << 24
															| toolkit.colour),
															(Palette.hslToRgb
																	[(faceColourA[face]
																	& 0xffff)]),
															(byte) 96)),
											(ColourBlender.blend
													((fogC << 24
															| toolkit.colour),
															(Palette.hslToRgb
																	[(faceColourA[face]
																	& 0xffff)]),
															(byte) 96)));
						else
							triangleDrawer.drawRgbShadedTriangle
									(screenY[vertexA],
											screenY[vertexB],
											screenY[vertexC],
											screenX[vertexA],
											screenX[vertexB],
											screenX[vertexC],
											(ColourBlender.blend
													((fogA << 24
															| toolkit.colour),
															(Palette.hslToRgb
																	[(faceColourA[face]
																	& 0xffff)]),
															(byte) 96)),
											(ColourBlender.blend
													((fogB << 24
															| toolkit.colour),
															(Palette.hslToRgb
																	[(faceColourB[face]
																	& 0xffff)]),
															(byte) 96)),
											(ColourBlender.blend
													((fogC << 24
															| toolkit.colour),
															(Palette.hslToRgb
																	[(faceColourC[face]
																	& 0xffff)]),
															(byte) 96)));
					} else {
						int texA;
						int texB;
						int texC;
						if (faceTextureMapping == null
								|| faceTextureMapping[face] == -1)
						{
							texA = vertexA;
							texB = vertexB;
							texC = vertexC;
						} else {
							int mapping = faceTextureMapping[face] & 0xff;
							texA = textureVertexP[mapping];
							texB = textureVertexM[mapping];
							texC = textureVertexN[mapping];
						}
						// Textured faces pass the fog colour and the three fog amounts to the
						// drawer separately, rather than blending them here.
						if (faceColourC[face] == -1)
							triangleDrawer.drawFoggedTexturedTriangle
									(screenY[vertexA],
											screenY[vertexB],
											screenY[vertexC],
											screenX[vertexA],
											screenX[vertexB],
											screenX[vertexC],
											toolkit.colour, fogA,
											fogB, fogC,
											faceColourA[face],
											faceColourA[face],
											faceColourA[face],
											viewX[texA],
											viewX[texB],
											viewX[texC],
											viewY[texA],
											viewY[texB],
											viewY[texC],
											viewZ[texA],
											viewZ[texB],
											viewZ[texC],
											faceTexture[face]);
						else
							triangleDrawer.drawFoggedTexturedTriangle
									(screenY[vertexA],
											screenY[vertexB],
											screenY[vertexC],
											screenX[vertexA],
											screenX[vertexB],
											screenX[vertexC],
											toolkit.colour, fogA,
											fogB, fogC,
											faceColourA[face],
											faceColourB[face],
											faceColourC[face],
											viewX[texA],
											viewX[texB],
											viewX[texC],
											viewY[texA],
											viewY[texB],
											viewY[texC],
											viewZ[texA],
											viewZ[texB],
											viewZ[texC],
											faceTexture[face]);
					}
				}
			}
		} else if (!nearClipped[face]) {
			// With state saved, near-clipped faces are not drawn at all, and fog comes from
			// vertexDistance measured against originX and originY.
			short vertexA = faceVertexA[face];
			short vertexB = faceVertexB[face];
			short vertexC = faceVertexC[face];
			int fogA = 0;
			int fogB = 0;
			int fogC = 0;
			// Above originY a vertex is fully fogged, between originX and originY the fog follows
			// a straight line, and at or below originX it stays 0. With originX 100 and originY
			// 200, a distance of 150 gives (100 - 150) * 255 / (100 - 200) = 127, and a distance
			// of 200 gives 255. Unlike the branch above, the total never skips a face or routes it
			// to drawFace.
			if (vertexDistance[vertexA] > toolkit.originY)
				fogA = 255;
			else if (vertexDistance[vertexA] > toolkit.originX)
				fogA = ((toolkit.originX
						- vertexDistance[vertexA]) * 255
						/ (toolkit.originX
						- toolkit.originY));
			if (vertexDistance[vertexB] > toolkit.originY)
				fogB = 255;
			else if (vertexDistance[vertexB] > toolkit.originX)
				fogB = ((toolkit.originX
						- vertexDistance[vertexB]) * 255
						/ (toolkit.originX
						- toolkit.originY));
			if (vertexDistance[vertexC] > toolkit.originY)
				fogC = 255;
			else if (vertexDistance[vertexC] > toolkit.originX)
				fogC = ((toolkit.originX
						- vertexDistance[vertexC]) * 255
						/ (toolkit.originX
						- toolkit.originY));
			// Alpha, clip flag and depth are set exactly as in the other draw paths.
			if (faceAlpha == null)
				triangleDrawer.alpha = 0;
			else
				triangleDrawer.alpha = faceAlpha[face] & 0xff;
			triangleDrawer.clipEdges = faceClipped[face];
			triangleDrawer.setFaceDepth(viewZ[vertexA], viewZ[vertexB], viewZ[vertexC]);
			if (faceTexture == null
					|| faceTexture[face] == -1) {
				if (faceColourC[face] == -1)
					triangleDrawer.drawRgbShadedTriangle(screenY[vertexA],
							screenY[vertexB],
							screenY[vertexC],
							screenX[vertexA],
							screenX[vertexB],
							screenX[vertexC],
							(ColourBlender.blend((fogA << 24
									| toolkit.colour),
												 (Palette.hslToRgb
														 [(faceColourA[face]
														 & 0xffff)]),
												 (byte) 96)),
							(ColourBlender.blend((fogB << 24
									| toolkit.colour),
												 (Palette.hslToRgb
														 [(faceColourA[face]
														 & 0xffff)]),
												 (byte) 96)),
							(ColourBlender.blend((fogC << 24
									| toolkit.colour),
												 (Palette.hslToRgb
														 [(faceColourA[face]
														 & 0xffff)]),
												 (byte) 96)));
				else
					triangleDrawer.drawRgbShadedTriangle(screenY[vertexA],
							screenY[vertexB],
							screenY[vertexC],
							screenX[vertexA],
							screenX[vertexB],
							screenX[vertexC],
							(ColourBlender.blend((fogA << 24
									| toolkit.colour),
												 (Palette.hslToRgb
														 [(faceColourA[face]
														 & 0xffff)]),
												 (byte) 96)),
							(ColourBlender.blend((fogB << 24
									| toolkit.colour),
												 (Palette.hslToRgb
														 [(faceColourB[face]
														 & 0xffff)]),
												 (byte) 96)),
							(ColourBlender.blend((fogC << 24
									| toolkit.colour),
												 (Palette.hslToRgb
														 [(faceColourC[face]
														 & 0xffff)]),
												 (byte) 96)));
			} else {
				int texA;
				int texB;
				int texC;
				if (faceTextureMapping == null
						|| faceTextureMapping[face] == -1)
				{
					texA = vertexA;
					texB = vertexB;
					texC = vertexC;
				} else {
					int mapping = faceTextureMapping[face] & 0xff;
					texA = textureVertexP[mapping];
					texB = textureVertexM[mapping];
					texC = textureVertexN[mapping];
				}
				if (faceColourC[face] == -1)
					triangleDrawer.drawFoggedTexturedTriangle(screenY[vertexA],
							screenY[vertexB],
							screenY[vertexC],
							screenX[vertexA],
							screenX[vertexB],
							screenX[vertexC],
							toolkit.colour, fogA,
							fogB, fogC,
							faceColourA[face],
							faceColourA[face],
							faceColourA[face],
							viewX[texA],
							viewX[texB],
							viewX[texC],
							viewY[texA],
							viewY[texB],
							viewY[texC],
							viewZ[texA],
							viewZ[texB],
							viewZ[texC],
							faceTexture[face]);
				else
					triangleDrawer.drawFoggedTexturedTriangle(screenY[vertexA],
							screenY[vertexB],
							screenY[vertexC],
							screenX[vertexA],
							screenX[vertexB],
							screenX[vertexC],
							toolkit.colour, fogA,
							fogB, fogC,
							faceColourA[face],
							faceColourB[face],
							faceColourC[face],
							viewX[texA],
							viewX[texB],
							viewX[texC],
							viewY[texA],
							viewY[texB],
							viewY[texC],
							viewZ[texA],
							viewZ[texB],
							viewZ[texC],
							faceTexture[face]);
			}
		}
	}

	/**
	 * Calls the superclass first. It then points the drawer and every scratch array used by
	 * renderFaces at the RasterContext that toolkit.startThread returns for this thread.
	 */
	@Override
	final void bindThreadBuffers(Thread thread)
	{
		super.bindThreadBuffers(thread);
		RasterContext context
				= ((RasterContext)
				toolkit.startThread(thread));
		triangleDrawer = context.drawer;
		vertexDepth = context.vertexDepth;
		bucketCounts = context.bucketCounts;
		buckets = context.buckets;
		overflowCounts = context.overflowCounts;
		overflowBuckets = context.overflowBuckets;
		priorityCounts = context.priorityCounts;
		priorityFaces = context.priorityFaces;
		priority10Depths = context.priority10Depths;
		priority11Depths = context.priority11Depths;
		priorityDepthSums = context.priorityDepthSums;
	}

	// clips the face against the near plane, which leaves a triangle or a quad
	private final void drawClippedFace(int face)
	{
		// count is the number of output vertices. Vertices are visited in the order A, B, C. A
		// vertex whose depth is at least nearClip is kept with its screen position; a vertex below
		// it is replaced by a crossing on each edge that leads to a kept neighbour. Depths A 5, B
		// 50 and C 60 with nearClip 10 give four vertices: the A-C crossing, the A-B crossing, B,
		// then C. With two vertices below nearClip three are left, and with all three below none
		// are left, so nothing is drawn.
		int count = 0;
		int nearClip = toolkit.nearClip;
		short vertexA = faceVertexA[face];
		short vertexB = faceVertexB[face];
		short vertexC = faceVertexC[face];
		int depthA = viewZ[vertexA];
		int depthB = viewZ[vertexB];
		int depthC = viewZ[vertexC];
		// a crossing lies on the near plane; a kept vertex keeps its own depth
		int[] clippedDepth = { nearClip, nearClip, nearClip, nearClip };
		// The face's alpha applies to every triangle drawn from the clipped shape.
		if (faceAlpha == null)
			triangleDrawer.alpha = 0;
		else
			triangleDrawer.alpha = faceAlpha[face] & 0xff;
		if (depthA >= nearClip) {
			clippedDepth[count] = depthA;
			clippedX[count] = screenX[vertexA];
			clippedY[count] = screenY[vertexA];
			clippedColour[count++]
					= faceColourA[face] & 0xffff;
		} else {
			int startX = viewX[vertexA];
			int startY = viewY[vertexA];
			int startColour = faceColourA[face] & 0xffff;
			// C's crossing is emitted before B's, so the output vertices follow the same cyclic
			// order as the original triangle.
			if (depthC >= nearClip)
			{
				// ratio is a 16-bit fixed-point fraction along the edge, taken through the
				// reciprocals table; after >> 16, a ratio of 32768 puts the crossing halfway. The
				// crossing's view X and Y are projected with focalX and focalY over nearClip
				// around the viewport centre, and its colour is interpolated by the same fraction.
				int ratio = ((nearClip - depthA)
						* reciprocals[depthC - depthA]);
				clippedX[count]
						= (renderContext.centreX
						+ ((startX
						+ (((viewX[vertexC]
						- startX) * ratio) >> 16))
						* toolkit.focalX / nearClip));
				clippedY[count]
						= (renderContext.centreY
						+ ((startY
						+ (((viewY[vertexC]
						- startY) * ratio) >> 16))
						* toolkit.focalY / nearClip));
				clippedColour[count++]
						= (startColour
						+ (((faceColourC[face] & 0xffff)
						- startColour) * ratio >> 16));
			}
			if (depthB >= nearClip)
			{
				int ratio = ((nearClip - depthA)
						* reciprocals[depthB - depthA]);
				clippedX[count]
						= (renderContext.centreX
						+ ((startX
						+ (((viewX[vertexB]
						- startX) * ratio) >> 16))
						* toolkit.focalX / nearClip));
				clippedY[count]
						= (renderContext.centreY
						+ ((startY
						+ (((viewY[vertexB]
						- startY) * ratio) >> 16))
						* toolkit.focalY / nearClip));
				clippedColour[count++]
						= (startColour
						+ (((faceColourB[face] & 0xffff)
						- startColour) * ratio >> 16));
			}
		}
		// B is handled the same way, with the crossing toward A first and then the one toward C,
		// again keeping the cyclic order.
		if (depthB >= nearClip) {
			clippedDepth[count] = depthB;
			clippedX[count] = screenX[vertexB];
			clippedY[count] = screenY[vertexB];
			clippedColour[count++]
					= faceColourB[face] & 0xffff;
		} else {
			int startX = viewX[vertexB];
			int startY = viewY[vertexB];
			int startColour = faceColourB[face] & 0xffff;
			if (depthA >= nearClip)
			{
				int ratio = ((nearClip - depthB)
						* reciprocals[depthA - depthB]);
				clippedX[count]
						= (renderContext.centreX
						+ ((startX
						+ (((viewX[vertexA]
						- startX) * ratio) >> 16))
						* toolkit.focalX / nearClip));
				clippedY[count]
						= (renderContext.centreY
						+ ((startY
						+ (((viewY[vertexA]
						- startY) * ratio) >> 16))
						* toolkit.focalY / nearClip));
				clippedColour[count++]
						= (startColour
						+ (((faceColourA[face] & 0xffff)
						- startColour) * ratio >> 16));
			}
			if (depthC >= nearClip)
			{
				int ratio = ((nearClip - depthB)
						* reciprocals[depthC - depthB]);
				clippedX[count]
						= (renderContext.centreX
						+ ((startX
						+ (((viewX[vertexC]
						- startX) * ratio) >> 16))
						* toolkit.focalX / nearClip));
				clippedY[count]
						= (renderContext.centreY
						+ ((startY
						+ (((viewY[vertexC]
						- startY) * ratio) >> 16))
						* toolkit.focalY / nearClip));
				clippedColour[count++]
						= (startColour
						+ (((faceColourC[face] & 0xffff)
						- startColour) * ratio >> 16));
			}
		}
		// C closes the cycle, with the crossing toward B before the one toward A.
		if (depthC >= nearClip) {
			clippedDepth[count] = depthC;
			clippedX[count] = screenX[vertexC];
			clippedY[count] = screenY[vertexC];
			clippedColour[count++]
					= faceColourC[face] & 0xffff;
		} else {
			int startX = viewX[vertexC];
			int startY = viewY[vertexC];
			int startColour = faceColourC[face] & 0xffff;
			if (depthB >= nearClip)
			{
				int ratio = ((nearClip - depthC)
						* reciprocals[depthB - depthC]);
				clippedX[count]
						= (renderContext.centreX
						+ ((startX
						+ (((viewX[vertexB]
						- startX) * ratio) >> 16))
						* toolkit.focalX / nearClip));
				clippedY[count]
						= (renderContext.centreY
						+ ((startY
						+ (((viewY[vertexB]
						- startY) * ratio) >> 16))
						* toolkit.focalY / nearClip));
				clippedColour[count++]
						= (startColour
						+ (((faceColourB[face] & 0xffff)
						- startColour) * ratio >> 16));
			}
			if (depthA >= nearClip)
			{
				int ratio = ((nearClip - depthC)
						* reciprocals[depthA - depthC]);
				clippedX[count]
						= (renderContext.centreX
						+ ((startX
						+ (((viewX[vertexA]
						- startX) * ratio) >> 16))
						* toolkit.focalX / nearClip));
				clippedY[count]
						= (renderContext.centreY
						+ ((startY
						+ (((viewY[vertexA]
						- startY) * ratio) >> 16))
						* toolkit.focalY / nearClip));
				clippedColour[count++]
						= (startColour
						+ (((faceColourA[face] & 0xffff)
						- startColour) * ratio >> 16));
			}
		}
		// The first three output vertices form the first triangle in both the three-vertex and
		// four-vertex cases.
		int x0 = clippedX[0];
		int x1 = clippedX[1];
		int x2 = clippedX[2];
		int y0 = clippedY[0];
		int y1 = clippedY[1];
		int y2 = clippedY[2];
		// Edge clipping starts off and is turned on below only if an output X falls outside 0 to
		// clipWidth.
		triangleDrawer.clipEdges = false;
		triangleDrawer.setFaceDepth(clippedDepth[0], clippedDepth[1], clippedDepth[2]);
		if (count == 3) {
			if (x0 < 0 || x1 < 0 || x2 < 0
					|| x0 > renderContext.clipWidth
					|| x1 > renderContext.clipWidth
					|| x2 > renderContext.clipWidth)
				triangleDrawer.clipEdges = true;
			// Flat faces take colour A through hslToRgb, while shaded faces use the interpolated
			// clipped colours.
			if (faceTexture == null
					|| faceTexture[face] == -1) {
				if (faceColourC[face] == -1)
					triangleDrawer.drawFlatTriangle(y0, y1, y2,
							x0, x1, x2,
							Palette.hslToRgb[faceColourA[face] & 0xffff]);
				else
					triangleDrawer.drawShadedTriangle(y0, y1, y2,
							x0, x1, x2,
							clippedColour[0], clippedColour[1],
							clippedColour[2]);
			} else {
				int texA;
				int texB;
				int texC;
				if (faceTextureMapping == null
						|| faceTextureMapping[face] == -1)
				{
					texA = vertexA;
					texB = vertexB;
					texC = vertexC;
				} else {
					int mapping = faceTextureMapping[face] & 0xff;
					texA = textureVertexP[mapping];
					texB = textureVertexM[mapping];
					texC = textureVertexN[mapping];
				}
				if (faceColourC[face] == -1)
					triangleDrawer.drawTexturedTriangle(y0, y1, y2,
							x0, x1, x2,
							faceColourA[face], faceColourA[face],
							faceColourA[face], viewX[texA],
							viewX[texB],
							viewX[texC],
							viewY[texA],
							viewY[texB],
							viewY[texC],
							viewZ[texA],
							viewZ[texB],
							viewZ[texC],
							faceTexture[face]);
				else
					triangleDrawer.drawTexturedTriangle(y0, y1, y2,
							x0, x1, x2,
							clippedColour[0], clippedColour[1],
							clippedColour[2], viewX[texA],
							viewX[texB],
							viewX[texC],
							viewY[texA],
							viewY[texB],
							viewY[texC],
							viewZ[texA],
							viewZ[texB],
							viewZ[texC],
							faceTexture[face]);
			}
		}
		// A quad is drawn as the fan (0, 1, 2) and (0, 2, 3). The fourth X joins the clip check.
		if (count == 4) {
			if (x0 < 0 || x1 < 0 || x2 < 0
					|| x0 > renderContext.clipWidth
					|| x1 > renderContext.clipWidth
					|| x2 > renderContext.clipWidth
					|| clippedX[3] < 0
					|| clippedX[3] > renderContext.clipWidth)
				triangleDrawer.clipEdges = true;
			if (faceTexture == null
					|| faceTexture[face] == -1) {
				if (faceColourC[face] == -1) {
					int colour
							= Palette.hslToRgb[faceColourA[face] & 0xffff];
					triangleDrawer.drawFlatTriangle(y0, y1, y2,
							x0, x1, x2,
							colour);
					// The depth is set again so the second half uses the depths of vertices 0, 2
					// and 3.
					triangleDrawer.setFaceDepth(clippedDepth[0], clippedDepth[2], clippedDepth[3]);
					triangleDrawer.drawFlatTriangle(y0, y2,
							clippedY[3], x0,
							x2, clippedX[3],
							colour);
				} else {
					triangleDrawer.drawShadedTriangle(y0, y1, y2,
							x0, x1, x2,
							clippedColour[0], clippedColour[1],
							clippedColour[2]);
					triangleDrawer.setFaceDepth(clippedDepth[0], clippedDepth[2], clippedDepth[3]);
					triangleDrawer.drawShadedTriangle(y0, y2,
							clippedY[3], x0,
							x2, clippedX[3],
							clippedColour[0], clippedColour[2],
							clippedColour[3]);
				}
			} else {
				int texA;
				int texB;
				int texC;
				if (faceTextureMapping == null
						|| faceTextureMapping[face] == -1)
				{
					texA = vertexA;
					texB = vertexB;
					texC = vertexC;
				} else {
					int mapping = faceTextureMapping[face] & 0xff;
					texA = textureVertexP[mapping];
					texB = textureVertexM[mapping];
					texC = textureVertexN[mapping];
				}
				// Both halves take texture space from the original triangle's view-space vertices.
				short texture = faceTexture[face];
				if (faceColourC[face] == -1) {
					triangleDrawer.drawTexturedTriangle(y0, y1, y2,
							x0, x1, x2,
							faceColourA[face], faceColourA[face],
							faceColourA[face], viewX[texA],
							viewX[texB],
							viewX[texC],
							viewY[texA],
							viewY[texB],
							viewY[texC],
							viewZ[texA],
							viewZ[texB],
							viewZ[texC], texture);
					triangleDrawer.setFaceDepth(clippedDepth[0], clippedDepth[2], clippedDepth[3]);
					triangleDrawer.drawTexturedTriangle(y0, y2,
							clippedY[3], x0,
							x2, clippedX[3],
							faceColourA[face], faceColourA[face],
							faceColourA[face], viewX[texA],
							viewX[texB],
							viewX[texC],
							viewY[texA],
							viewY[texB],
							viewY[texC],
							viewZ[texA],
							viewZ[texB],
							viewZ[texC], texture);
				} else {
					triangleDrawer.drawTexturedTriangle(y0, y1, y2,
							x0, x1, x2,
							clippedColour[0], clippedColour[1],
							clippedColour[2], viewX[texA],
							viewX[texB],
							viewX[texC],
							viewY[texA],
							viewY[texB],
							viewY[texC],
							viewZ[texA],
							viewZ[texB],
							viewZ[texC], texture);
					triangleDrawer.setFaceDepth(clippedDepth[0], clippedDepth[2], clippedDepth[3]);
					triangleDrawer.drawTexturedTriangle(y0, y2,
							clippedY[3], x0,
							x2, clippedX[3],
							clippedColour[0], clippedColour[2],
							clippedColour[3], viewX[texA],
							viewX[texB],
							viewX[texC],
							viewY[texA],
							viewY[texB],
							viewY[texC],
							viewZ[texA],
							viewZ[texB],
							viewZ[texC], texture);
				}
			}
		}
	}

	/**
	 * Returns the only non-null model itself when exactly one exists. With none or several, it
	 * wraps the whole array, nulls included, in a new RasterModel.
	 */
	static final RasterModel mergeRenderers
			(SoftwareDisplayTarget toolkit,
			 RasterModel[] models)
	{
		int count = 0;
		RasterModel single = null;
		for (int index = 0; index < models.length;
			 index++) {
			if (models[index] != null) {
				count++;
				single = models[index];
			}
		}
		if (count == 1)
			return single;
		return new RasterModel(toolkit, models);
	}
}
