/**
 * Builds per-tile ground geometry for a software scene renderer. The constructor precomputes a
 * light value per vertex from the slope of a second height grid, and shadeTile raises per-vertex
 * shade that is subtracted from that light. drawStrip (the ground path) or fillBuffers (the
 * overlay path) then turns each tile's vertices, colours and textures into either a compact
 * four-corner quad or a general triangle buffer, stored in per-tile grids. The first call of
 * either path allocates its pair of grids, and a later call of the other path throws
 * IllegalStateException. getHeight interpolates tileHeights for any world point and supplies the
 * vertex heights. flush drops the light and shade arrays, so all tile building must happen before
 * it.
 */
abstract class AbstractGround extends SceneRenderer {

	private int drawFlags;
	SoftwareDisplayTarget displayTarget;
	/**
	 * Per-vertex light, clamped to 2..126 by the constructor and sized (width + 1) by (height +
	 * 1). The outermost rows and columns are never written and stay 0.
	 */
	private byte[][] heights;
	/**
	 * Per-vertex shade, starting at 0 and only ever raised by shadeTile. Everywhere below, the
	 * light used for a vertex is heights minus baseHeights at that vertex.
	 */
	private byte[][] baseHeights;
	/**
	 * Overlay grids, allocated together by the first fillBuffers call; each tile holds at most one
	 * quad or one triangle buffer.
	 */
	OverlayQuadGrid[][] overlayQuads;
	OverlayTriangleGrid[][] overlayTriangles;
	/**
	 * Ground grids, allocated together by the first drawStrip call; a tile gets either a quad or a
	 * model buffer, and a later call for the same tile replaces it.
	 */
	GroundQuadGrid[][] groundQuads;
	ModelBuffers[][] modelBuffers;
	/**
	 * Starts at -1, and markVisible sets it back to -1 each time it runs.
	 */
	int cachedKey = -1;
	int tileSetId;
	/**
	 * Vertex heights, read at tile + 1 in both axes, so the array must be at least (width + 1) by
	 * (height + 1).
	 */
	int[][] tileHeights;
	int blendMode;
	int occlusionLevel;
	int heightScale;
	int textureFilter;
	int lightAmbient;
	int sampleSize;
	int priorityLevel;
	int lodLevel;
	int renderFlagsEx;
	int shadowStrength;
	int colourTint;

	@Override
	final boolean canDrawAt(ConsoleBuffer buffer, int x, int y, int width,
			int height, boolean fullRender) {
		return false;
	}

	@Override
	final ConsoleBuffer resample(int x, int y, ConsoleBuffer buffer) {
		return null;
	}

	@Override
	final int getHeight(int x, int y) {
		// Splits the world point into a tile and an offset within it; points on a tile outside the
		// grid give height 0.
		int tileX = x >> sizeShift;
		int tileY = y >> sizeShift;
		if (tileX < 0 || tileY < 0 || tileX > width - 1 || tileY > height - 1)
			return 0;
		// Masking with size - 1 gives the offset only when size is a power of two equal to 1 <<
		// sizeShift.
		int xd = x & size - 1;
		int yd = y & size - 1;
		// Interpolates along x on the lower and upper tile edges, then along y between them. For
		// example, with sizeShift 7, corner heights 0 and 128, and xd 32, the result is (0 * 96 +
		// 128 * 32) >> 7 = 32.
		int tmp = tileHeights[tileX][tileY] * (size - xd) + tileHeights[tileX + 1][tileY] * xd >> sizeShift;
		int tmp2 = tileHeights[tileX][tileY + 1] * (size - xd) + tileHeights[tileX + 1][tileY + 1] * xd >> sizeShift;
		return tmp * (size - yd) + tmp2 * yd >> sizeShift;
	}

	@Override
	final int getTileLevel(int tileX, int tileY) {
		// No bounds check is made here, unlike getHeight; an out-of-range tile throws
		// ArrayIndexOutOfBoundsException.
		return tileHeights[tileX][tileY];
	}

	@Override
	final void applyLight(Light storage, int[] data) {

	}

	@Override
	final void flush() {
		// After this, shadeTile, drawStrip and fillBuffers would throw NullPointerException, since
		// each reads these arrays.
		heights = null;
		baseHeights = null;
	}

	/**
	 * True only when bit 8 of the constructor flags is set and the type is 4, 8 or 9.
	 */
	final boolean isSpecialType(int type) {
		if ((drawFlags & 8) == 0)
			return false;
		if (type == 4)
			return true;
		if (type == 8)
			return true;
		if (type == 9)
			return true;
		return false;
	}

	@Override
	void markVisible(int maxZoom, int visibleSectorBottom,
			int mindepth, boolean[][] visibility, boolean visible) {
		CameraMatrix settings = displayTarget.camera;
		cachedKey = -1;
		tileSetId = settings.depthX;
		lodLevel = settings.screenYOffset;
		blendMode = settings.screenXX;
		shadowStrength = settings.depthZ;
		textureFilter = settings.screenXOffset;
		colourTint = settings.depthY;
		heightScale = settings.screenXZ;
		sampleSize = settings.screenYY;
		renderFlagsEx = settings.depthOffset;
		occlusionLevel = settings.screenXY;
		lightAmbient = settings.screenYX;
		priorityLevel = settings.screenYZ;
	}

	@Override
	abstract void markDirty(int x, int y);

	@Override
	abstract void computeVisibility(int x, int y, int z, int minX, int minY, int maxX,
			int maxY, boolean[][] visibility);

	@Override
	final void drawTile(ConsoleBuffer buffer, int x, int y, int width,
			int height, boolean fullRender) {

	}

	@Override
	final void drawOverlay(ConsoleBuffer buffer, int x, int y, int width,
			int height, boolean fullRender) {

	}

	/**
	 * Scales each 8-bit channel by scale / 128 and clamps it to 2..253, so a scale of 128 leaves a
	 * channel unchanged. For example, red 200 with scale 64 gives 200 * 64 >> 7 = 100. The red
	 * product stays within an int for scale up to 128.
	 */
	private static final int scaleColour(int colour, int scale) {
		int r = (colour & 0xff0000) * scale >> 23;
		if (r < 2) {
			r = 2;
		} else if (r > 253) {
			r = 253;
		}
		int g = (colour & 0xff00) * scale >> 15;
		if (g < 2) {
			g = 2;
		} else if (g > 253) {
			g = 253;
		}
		int b = (colour & 0xff) * scale >> 7;
		if (b < 2) {
			b = 2;
		} else if (b > 253) {
			b = 253;
		}
		return r << 16 | g << 8 | b;
	}

	@Override
	final void shadeTile(int x, int y, int v) {
		// Keeps the largest shade given for the vertex. The comparison is on the signed byte, so
		// stored values above 127 read back as negative.
		if (baseHeights[x][y] < v) {
			baseHeights[x][y] = (byte) v;
		}
	}

	@Override
	final void drawStrip(int originX, int originY, int[] x, int[] xVar,
			int[] y, int[] levels, int[] colours, int[] colours2,
			int[] textures, int[] textureUVs, int levelVar, int levelCoeff,
			int level, boolean backface) {
		// Ground and overlay grids are exclusive: drawStrip refuses to run once fillBuffers has
		// allocated overlay grids.
		if (groundQuads == null) {
			groundQuads = new GroundQuadGrid[width][height];
			modelBuffers = new ModelBuffers[width][height];
		} else if (overlayQuads != null) {
			throw new IllegalStateException();
		}
		// A null or empty vertex list leaves the tile empty, but only after the grids have been
		// allocated.
		if (x == null || x.length == 0) {
			return;
		}
		// Rewrites the caller's colour arrays in place, from HSL to RGB shifted left 8 with 0xff
		// in the low byte, and -1 to 0. The rest of the method relies on 0 meaning no colour.
		for (int index = 0; index < colours.length; index++) {
			if (colours[index] == -1) {
				colours[index] = 0;
			} else {
				colours[index] = Palette.hslToRgb[OpcodeTable47.toColourIndex(0x7f,
						colours[index]) & 0xffff] << 8 | 0xff;
			}
		}
		if (colours2 != null) {
			for (int index = 0; index < colours2.length; index++) {
				if (colours2[index] == -1) {
					colours2[index] = 0;
				} else {
					colours2[index] = Palette.hslToRgb[OpcodeTable47
							.toColourIndex(0x7f, colours2[index]) & 0xffff] << 8 | 0xff;
				}
			}
		}
		// A six-vertex tile that covers the four corners with one colour each can be stored as a single quad
		boolean flat = true;
		int idx0 = -1;
		int idx1 = -1;
		int idx2 = -1;
		int idx3 = -1;
		// Only a six-vertex strip (two triangles) can become a quad. Each corner may appear more
		// than once, but every copy must share one colour, and all four corners must appear.
		if (x.length == 6) {
			for (int index = 0; index < 6; index++) {
				if (x[index] == 0 && y[index] == 0) {
					if (idx0 != -1 && colours[idx0] != colours[index]) {
						flat = false;
						break;
					} else {
						idx0 = index;
					}
				} else if (x[index] == size && y[index] == 0) {
					if (idx1 != -1 && colours[idx1] != colours[index]) {
						flat = false;
						break;
					} else {
						idx1 = index;
					}
				} else if (x[index] == size && y[index] == size) {
					if (idx2 != -1 && colours[idx2] != colours[index]) {
						flat = false;
						break;
					} else {
						idx2 = index;
					}
				} else if (x[index] == 0 && y[index] == size) {
					if (idx3 != -1 && colours[idx3] != colours[index]) {
						flat = false;
						break;
					} else {
						idx3 = index;
					}
				}
			}
			// Any index still -1 means some corner was missing, so the tile needs the general
			// triangle buffer.
			if (idx0 == -1 || idx1 == -1 || idx2 == -1 || idx3 == -1) {
				flat = false;
			}
			if (flat) {
				// Nonzero height offsets on the first four vertices would bend the surface, which
				// a quad cannot show.
				if (xVar != null) {
					for (int index = 0; index < 4; index++) {
						if (xVar[index] != 0) {
							flat = false;
							break;
						}
					}
				}
				if (flat) {
					// The first four vertices must lie within one tile span of vertex 0 on each
					// axis.
					for (int index = 1; index < 4; index++) {
						if (x[index] != x[0] && x[index] != x[0] + size
								&& x[index] != x[0] - size) {
							flat = false;
							break;
						}
						if (y[index] != y[0] && y[index] != y[0] + size
								&& y[index] != y[0] - size) {
							flat = false;
							break;
						}
					}
				}
			}
		} else {
			flat = false;
		}
		if (flat) {
			GroundQuadGrid buffer = new GroundQuadGrid();
			// The zero-colour test and the texture are taken from vertex 0, not from the corner
			// indices.
			int colour = colours[0];
			int texture = textures[0];
			// With a secondary colour, a tile with no primary colour is still stored and flagged
			// with bit 2. Without one, it stores nothing.
			if (colours2 != null) {
				buffer.minimapColour = colours2[0] >> 8;
				if (colour == 0) {
					buffer.flags |= 2;
				}
			} else if (colour == 0) {
				return;
			}
			// Bit 1 marks a tile whose four corner heights are equal.
			if (tileHeights[originX][originY] == tileHeights[originX + 1][originY]
					&& tileHeights[originX][originY] == tileHeights[originX + 1][originY + 1]
					&& tileHeights[originX][originY] == tileHeights[originX][originY + 1]) {
				buffer.flags |= 1;
			}
			// For a real texture, the corner colour fields hold the corner light values rather
			// than colours.
			if (texture != -1 && (buffer.flags & 2) == 0
					&& !displayTarget.owner.getTile(-110, texture).colourOnly) {
				buffer.colourA = heights[originX][originY]
						- baseHeights[originX][originY];
				buffer.colourB = heights[originX + 1][originY]
						- baseHeights[originX + 1][originY];
				buffer.colourC = heights[originX + 1][originY + 1]
						- baseHeights[originX + 1][originY + 1];
				buffer.colourD = heights[originX][originY + 1]
						- baseHeights[originX][originY + 1];
				buffer.textureId = (short) texture;
			} else {
				int blend;
				// The blend weight is 255 * level / levelCoeff, clamped to 0..255. For example,
				// level 30 with levelCoeff 60 gives 127. Missing levels or a zero coefficient give
				// 0, which also avoids dividing by zero.
				if (levels == null || levelCoeff == 0) {
					blend = 0;
				} else {
					blend = 0xff * levels[idx0] / levelCoeff;
					if (blend < 0) {
						blend = 0;
					} else if (blend > 0xff) {
						blend = 0xff;
					}
				}
				// Each corner colour is its RGB scaled by the corner light, then blended with
				// levelVar by the weight. When a minimap colour is present, 255 minus the light is
				// packed into the bits from 25 up.
				buffer.colourA = MapDataLoader.blendColour(scaleColour(colours[idx0] >> 8,
						heights[originX][originY] - baseHeights[originX][originY]),
						-102, levelVar, blend);
				if (buffer.minimapColour != 0) {
					buffer.colourA |= (255 - (heights[originX][originY] - baseHeights[originX][originY])) << 25;
				}
				if (levels == null || levelCoeff == 0) {
					blend = 0;
				} else {
					blend = 255 * levels[idx1] / levelCoeff;
					if (blend < 0) {
						blend = 0;
					} else if (blend > 255) {
						blend = 255;
					}
				}
				buffer.colourB = MapDataLoader.blendColour(
						scaleColour(colours[idx1] >> 8, heights[originX + 1][originY]
										- baseHeights[originX + 1][originY]), -84,
						levelVar, blend);
				if (buffer.minimapColour != 0) {
					buffer.colourB |= (255 - (heights[originX + 1][originY] - baseHeights[originX + 1][originY])) << 25;
				}
				if (levels == null || levelCoeff == 0) {
					blend = 0;
				} else {
					blend = 255 * levels[idx2] / levelCoeff;
					if (blend < 0) {
						blend = 0;
					} else if (blend > 255) {
						blend = 255;
					}
				}
				buffer.colourC = MapDataLoader.blendColour(scaleColour(colours[idx2] >> 8,
						heights[originX + 1][originY + 1]
								- baseHeights[originX + 1][originY + 1]), -88,
						levelVar, blend);
				if (buffer.minimapColour != 0) {
					buffer.colourC |= (255 - (heights[originX + 1][originY + 1] - baseHeights[originX + 1][originY + 1])) << 25;
				}
				if (levels == null || levelCoeff == 0) {
					blend = 0;
				} else {
					blend = 255 * levels[idx3] / levelCoeff;
					if (blend < 0) {
						blend = 0;
					} else if (blend > 255) {
						blend = 255;
					}
				}
				buffer.colourD = MapDataLoader.blendColour(scaleColour(colours[idx3] >> 8,
						heights[originX][originY + 1]
								- baseHeights[originX][originY + 1]), -87,
						levelVar, blend);
				if (buffer.minimapColour != 0) {
					buffer.colourD |= (255 - (heights[originX][originY + 1] - baseHeights[originX][originY + 1])) << 25;
				}
				buffer.textureId = -1;
			}
			// Corner levels are copied in the order C, D, B, A, but each goes to its own corner.
			if (levels != null) {
				buffer.shadeC = (short) levels[idx2];
				buffer.shadeD = (short) levels[idx3];
				buffer.shadeB = (short) levels[idx1];
				buffer.shadeA = (short) levels[idx0];
			}
			groundQuads[originX][originY] = buffer;
		} else {
			ModelBuffers buffer = new ModelBuffers();
			// The vertices are read as consecutive triples, so vertex 3t to 3t + 2 form triangle
			// t.
			buffer.vertexCount = (short) x.length;
			buffer.triangleCount = (short) (x.length / 3);
			buffer.vertexX = new short[buffer.vertexCount];
			buffer.vertexHeight = new short[buffer.vertexCount];
			buffer.vertexY = new short[buffer.vertexCount];
			buffer.vertexColours = new int[buffer.vertexCount];
			if (levels != null) {
				buffer.vertexLevels = new short[buffer.vertexCount];
			}
			for (int index = 0; index < buffer.vertexCount; index++) {
				int px = x[index];
				int py = y[index];
				int vertexLevel = 0;
				int shade;
				// Corner vertices take their corner light directly. Other vertices get it by
				// bilinear interpolation of the four corner lights, shifted by 2 * sizeShift
				// because both weights are in tile units. A vertex at the tile centre gets the
				// average of the four.
				if (px == 0 && py == 0) {
					shade = heights[originX][originY] - baseHeights[originX][originY];
				} else if (px == 0 && py == size) {
					shade = heights[originX][originY + 1]
							- baseHeights[originX][originY + 1];
				} else if (px == size && py == size) {
					shade = heights[originX + 1][originY + 1]
							- baseHeights[originX + 1][originY + 1];
				} else if (px == size && py == 0) {
					shade = heights[originX + 1][originY]
							- baseHeights[originX + 1][originY];
				} else {
					int tmp = (heights[originX][originY] - baseHeights[originX][originY]) * (size - px)
							+ (heights[originX + 1][originY] - baseHeights[originX + 1][originY]) * px;
					int tmp2 = (heights[originX][originY + 1]
							- baseHeights[originX][originY + 1])
							* (size - px)
							+ (heights[originX + 1][originY + 1] - baseHeights[originX + 1][originY + 1])
							* px;
					shade = tmp * (size - py) + tmp2 * py >> 2 * sizeShift;
				}
				int worldX = (originX << sizeShift) + px;
				int worldY = (originY << sizeShift) + py;
				buffer.vertexX[index] = (short) px;
				buffer.vertexY[index] = (short) py;
				// The vertex height is the interpolated ground height at the world point, plus its
				// optional offset.
				buffer.vertexHeight[index] = (short) (getHeight(worldX, worldY) + (xVar != null ? xVar[index] : 0));
				if (shade < 0) {
					shade = 0;
				}
				// Untextured vertices, and those whose texture is colour-only, get a shaded,
				// blended RGB colour. Textured vertices store only their light and are coloured by
				// the texture.
				if (textures[index] == -1 || displayTarget.owner.getTile(-124, textures[index]).colourOnly) {

					if (colours[index] == 0) {
						if (colours2 != null) {
							// A colourless vertex keeps only its light, packed at bit 25, when
							// secondary colours exist; otherwise it is 0.
							buffer.vertexColours[index] = shade << 25;
						} else {
							buffer.vertexColours[index] = 0;
						}
					} else {
						int blend = 0;
						if (levels != null) {
							// vertexLevels is filled only for coloured, untextured vertices; the
							// other entries stay 0.
							buffer.vertexLevels[index] = (short) levels[index];
							if (levelCoeff != 0) {
								blend = buffer.vertexLevels[index] * 255
										/ levelCoeff;
								if (blend < 0) {
									blend = 0;
								} else if (blend > 255) {
									blend = 255;
								}
							}
						}
						buffer.vertexColours[index] = MapDataLoader.blendColour(
								scaleColour(colours[index] >> 8, shade), -69,
								levelVar, blend);
						if (colours2 != null) {
							buffer.vertexColours[index] |= shade << 25;
						}
					}
				} else {
					buffer.vertexColours[index] = shade;
				}
			}
			boolean hasTextures = false;
			// The per-triangle texture arrays are allocated only if the first vertex of at least
			// one triangle has a real texture.
			for (int index = 0; index < buffer.triangleCount; index++) {
				if (textures[index * 3] != -1 && !displayTarget.owner.getTile(
						-103, textures[index * 3]).colourOnly) {
					hasTextures = true;
				}
			}
			if (colours2 != null) {
				buffer.triangleSecondaryColours = new int[buffer.triangleCount];
			}
			if (hasTextures) {
				buffer.triangleTextures = new short[buffer.triangleCount];
				buffer.triangleTextureUVs = new short[buffer.triangleCount];
			}
			for (int index = 0; index < buffer.triangleCount; index++) {
				int ioff = index * 3;
				if (colours2 != null && colours2[ioff] != 0) {
					buffer.triangleSecondaryColours[index] = colours2[ioff] >> 8;
				}
				if (hasTextures) {
					ioff++;
					int ioff1 = ioff + 1;
					boolean unsettledTexture = false;
					// anyUnsettledTexture stays true only if all three vertices have a real
					// texture, and unsettledTexture becomes true if any one does.
					boolean anyUnsettledTexture = true;
					int entity = textures[ioff - 1];
					if (entity != -1
							&& !displayTarget.owner.getTile(-115, entity).colourOnly) {
						unsettledTexture = true;
					} else {
						anyUnsettledTexture = false;
					}
					entity = textures[ioff];
					if (entity != -1
							&& !displayTarget.owner.getTile(-103, entity).colourOnly) {
						unsettledTexture = true;
					} else {
						anyUnsettledTexture = false;
					}
					entity = textures[ioff1];
					if (entity != -1
							&& !displayTarget.owner.getTile(-116, entity).colourOnly) {
						unsettledTexture = true;
					} else {
						anyUnsettledTexture = false;
					}
					// A fully textured triangle takes its texture from its third vertex and its UV
					// from its first.
					if (anyUnsettledTexture) {
						buffer.triangleTextures[index] = (short) textures[ioff1];
						buffer.triangleTextureUVs[index] = (short) textureUVs[ioff - 1];
					} else {
						// Partly textured triangles fall back to each texture's average colour
						if (unsettledTexture) {
							entity = textures[ioff - 1];
							if (entity != -1
									&& !displayTarget.owner.getTile(-127, entity).colourOnly) {
								buffer.vertexColours[ioff - 1] = Palette.hslToRgb[OpcodeTable47
										.toColourIndex(127, displayTarget.owner.getTile(
												-118, entity).averageColour & 0xffff) & 0xffff];
							}
							entity = textures[ioff];
							if (entity != -1
									&& !displayTarget.owner.getTile(-128, entity).colourOnly) {
								buffer.vertexColours[ioff] = Palette.hslToRgb[OpcodeTable47
										.toColourIndex(127, displayTarget.owner.getTile(
												-98, entity).averageColour & 0xffff) & 0xffff];
							}
							entity = textures[ioff1];
							if (entity != -1
									&& !displayTarget.owner.getTile(-105, entity).colourOnly) {
								buffer.vertexColours[ioff1] = Palette.hslToRgb[OpcodeTable47
										.toColourIndex(127, displayTarget.owner.getTile(
												-101, entity).averageColour & 0xffff) & 0xffff];
							}
						}
						buffer.triangleTextures[index] = -1;
					}
				}
			}
			modelBuffers[originX][originY] = buffer;
		}
	}

	@Override
	final void fillBuffers(int originX, int originY, int[] x, int[] xVar,
			int[] y, int[] levels, int[] vertexIndices, int[] dealt,
			int[] kINT, int[] colours, int[] colours2, int[] textures,
			int[] textureUVs, int levelKax, int levelKay, int levelKaz,
			boolean cached) {
		// Overlay grids are exclusive with ground grids, mirroring the check in drawStrip.
		if (overlayQuads == null) {
			overlayQuads = new OverlayQuadGrid[width][height];
			overlayTriangles = new OverlayTriangleGrid[width][height];
		} else if (groundQuads != null) {
			throw new IllegalStateException();
		}
		// Two triangles sharing a colour or texture and lying on the tile corners form a single quad
		boolean sane = false;
		// Only a two-triangle tile sharing a colour, or a real texture, is a quad candidate. The
		// loop checks only the vertex referenced by vertexIndices[1], which must sit on a tile
		// corner.
		if (colours.length == 2 && vertexIndices.length == 2) {
			if (colours[0] == colours[1] || textures[0] != -1
					&& textures[0] == textures[1]) {
				sane = true;
				for (int index = 1; index < 2; index++) {
					int px = x[vertexIndices[index]];
					int py = y[vertexIndices[index]];
					if (px != 0 && px != size || py != 0 && py != size) {
						sane = false;
						break;
					}
				}
			}
		}
		if (sane) {
			// Overlay colours stay as HSL values, with negative meaning absent. A quad with no
			// primary and no secondary colour is dropped without storing anything.
			if (colours[0] < 0 && (colours2 == null || colours2[0] < 0)) {
				return;
			}
			OverlayQuadGrid buffer = new OverlayQuadGrid();
			int colour = colours[0];
			int texture = textures[0];
			if (colours2 != null) {
				// The secondary colour is shaded once, with the south-west corner light, for the
				// whole quad.
				short secondaryIndex = OpcodeTable47.toColourIndex(127, colours2[0]);
				buffer.secondaryColour = ColourShading.shade(secondaryIndex, 127,
						heights[originX][originY] - baseHeights[originX][originY]);
				if (colour == -1) {
					buffer.flags |= 2;
				}
			}
			if (tileHeights[originX][originY] == tileHeights[originX + 1][originY]
					&& tileHeights[originX][originY] == tileHeights[originX + 1][originY + 1]
					&& tileHeights[originX][originY] == tileHeights[originX][originY + 1]) {
				buffer.flags |= 1;
			}
			// As on the ground path, a real texture makes the corner fields hold light values
			// instead of shaded colours.
			if (texture != -1 && (buffer.flags & 2) == 0
					&& !displayTarget.owner.getTile(-96, texture).colourOnly) {
				buffer.colourSW = (short) (heights[originX][originY] - baseHeights[originX][originY]);
				buffer.colourSE = (short) (heights[originX + 1][originY] - baseHeights[originX + 1][originY]);
				buffer.colourNE = (short) (heights[originX + 1][originY + 1] - baseHeights[originX + 1][originY + 1]);
				buffer.colourNW = (short) (heights[originX][originY + 1] - baseHeights[originX][originY + 1]);
				buffer.texture = (short) texture;
			} else {
				// Each corner stores the quad's HSL colour index shaded by that corner's light.
				short colourIndex = OpcodeTable47.toColourIndex(127, colour);
				buffer.colourSW = (short) ColourShading.shade(colourIndex, 127, heights[originX][originY]
							- baseHeights[originX][originY]);
				buffer.colourSE = (short) ColourShading.shade(colourIndex, 127, heights[originX + 1][originY]
							- baseHeights[originX + 1][originY]);
				buffer.colourNE = (short) ColourShading.shade(colourIndex, 127, heights[originX + 1][originY + 1]
							- baseHeights[originX + 1][originY + 1]);
				buffer.colourNW = (short) ColourShading.shade(
						colourIndex, 127, heights[originX][originY + 1]
								- baseHeights[originX][originY + 1]);
				buffer.texture = -1;
			}
			overlayQuads[originX][originY] = buffer;
		} else {
			OverlayTriangleGrid buffer = new OverlayTriangleGrid();
			short count = (short) x.length;
			short countTriangles = (short) colours.length;
			buffer.vertexCount = count;
			buffer.vertexLight = new short[count];
			buffer.vertexX = new short[count];
			buffer.vertexHeight = new short[count];
			buffer.vertexY = new short[count];
			// Vertex light uses the same corner lookup or bilinear interpolation as drawStrip, but
			// is clamped to at least 2 instead of 0.
			for (int vIndex = 0; vIndex < count; vIndex++) {
				int px = x[vIndex];
				int py = y[vIndex];
				if (px == 0 && py == 0) {
					buffer.vertexLight[vIndex] = (short) (heights[originX][originY] - baseHeights[originX][originY]);
				} else if (px == 0 && py == size) {
					buffer.vertexLight[vIndex] = (short) (heights[originX][originY + 1]
								- baseHeights[originX][originY + 1]);
				} else if (px == size && py == size) {
					buffer.vertexLight[vIndex] = (short) (heights[originX + 1][originY + 1]
								- baseHeights[originX + 1][originY + 1]);
				} else if (px == size && py == 0) {
					buffer.vertexLight[vIndex] = (short) (heights[originX + 1][originY]
								- baseHeights[originX + 1][originY]);
				} else {
					int tmp = (heights[originX][originY] - baseHeights[originX][originY]) * (size - px)
							+ (heights[originX + 1][originY] - baseHeights[originX + 1][originY]) * px;
					int tmp2 = (heights[originX][originY + 1]
							- baseHeights[originX][originY + 1])
							* (size - px)
							+ (heights[originX + 1][originY + 1] - baseHeights[originX + 1][originY + 1])
							* px;
					buffer.vertexLight[vIndex] = (short) (tmp
							* (size - py) + tmp2 * py >> 2 * sizeShift);
				}
				int worldX = (originX << sizeShift) + px;
				int worldY = (originY << sizeShift) + py;
				buffer.vertexX[vIndex] = (short) px;
				buffer.vertexY[vIndex] = (short) py;
				buffer.vertexHeight[vIndex] = (short) (getHeight(worldX, worldY) + (xVar != null ? xVar[vIndex] : 0));
				if (buffer.vertexLight[vIndex] < 2) {
					buffer.vertexLight[vIndex] = 2;
				}
			}
			boolean hasHSL = false;
			int countData = 0;
			// The first pass counts triangles that have a primary or a secondary colour, so the
			// arrays are sized for them alone. It also notes whether any triangle has a real
			// texture.
			for (int index = 0; index < countTriangles; index++) {
				if (colours[index] >= 0 || colours2 != null
						&& colours2[index] >= 0) {
					countData++;
				}
				if (textures[index] != -1 && !displayTarget.owner.getTile(-111, textures[index]).colourOnly) {
					hasHSL |= true;
				}
			}
			buffer.triangleColours = new int[countData];
			if (colours2 != null) {
				buffer.triangleSecondaryColours = new int[countData];
			}
			buffer.triangleVertexA = new short[countData];
			buffer.triangleVertexB = new short[countData];
			buffer.triangleVertexC = new short[countData];
			if (hasHSL) {
				buffer.triangleTextures = new short[countData];
				buffer.triangleTextureUVs = new short[countData];
			}
			// The second pass fills the arrays, using triangleCount as the write position; it ends
			// equal to countData. Triangles with no colour at all are skipped.
			for (int index = 0; index < countTriangles; index++) {
				if (colours[index] < 0 && (colours2 == null || colours2[index] < 0)) {
					continue;
				}
				if (colours[index] >= 0) {
					buffer.triangleColours[buffer.triangleCount] = OpcodeTable47
							.toColourIndex(127, colours[index]);
				} else {
					buffer.triangleColours[buffer.triangleCount] = -1;
				}
				if (colours2 != null) {
					if (colours2[index] != -1) {
						buffer.triangleSecondaryColours[buffer.triangleCount] = OpcodeTable47
								.toColourIndex(127, colours2[index]);
					} else {
						buffer.triangleSecondaryColours[buffer.triangleCount] = -1;
					}
				}
				// The three vertex indices of each triangle come from vertexIndices, dealt and
				// kINT at the same position.
				buffer.triangleVertexA[buffer.triangleCount] = (short) vertexIndices[index];
				buffer.triangleVertexB[buffer.triangleCount] = (short) dealt[index];
				buffer.triangleVertexC[buffer.triangleCount] = (short) kINT[index];
				if (hasHSL) {
					if (textures[index] != -1 && !displayTarget.owner.getTile(-96, textures[index]).colourOnly) {
						buffer.triangleTextures[buffer.triangleCount] = (short) textures[index];
						buffer.triangleTextureUVs[buffer.triangleCount] = (short) textureUVs[index];
					} else {
						buffer.triangleTextures[buffer.triangleCount] = -1;
					}
				}
				buffer.triangleCount++;
			}
			overlayTriangles[originX][originY] = buffer;
		}
	}

	/**
	 * heights receives a light value for each interior vertex, derived from the central-difference
	 * slope of the loading grid and the light direction of the display target. The loading grid
	 * must be at least (width + 1) by (height + 1), since indices reach width and height.
	 */
	AbstractGround(SoftwareDisplayTarget display, int originX, int flags, int width,
			int height, int[][] levels, int[][] loading, int sizeShift) {
		super(width, height, sizeShift);
		this.displayTarget = display;
		this.drawFlags = flags;
		tileHeights = levels;
		heights = new byte[width + 1][height + 1];
		// Ambient light is the fog intensity shifted right by 9.
		int ambient = this.displayTarget.fogIntensity >> 9;
		// Per-vertex lighting from the surface normal of the height gradient
		for (int index = 1; index < height; index++) {
			for (int column = 1; column < width; column++) {
				int light = ambient;
				int xlow = loading[column + 1][index] - loading[column - 1][index];
				int ylow = loading[column][index + 1] - loading[column][index - 1];
				// The normal is (xlow, -512 * sizeShift, ylow), scaled by 256 over the normaliser.
				// A flat vertex gives nx = nz = 0, so only the y term of the light direction
				// counts.
				int normaliser = (int) Math
						.sqrt(xlow * xlow + 512 * sizeShift + ylow * ylow);
				int nx = (xlow << 8) / normaliser;
				int ny = -512 * sizeShift / normaliser;
				int nz = (ylow << 8) / normaliser;
				// Operator precedence makes this (ambient + (dot >> 17)) >> 1, the halved sum. For
				// example, ambient 100 and a dot term of 40 give 70.
				light = light + (this.displayTarget.lightX * nx + this.displayTarget.lightY * ny + this.displayTarget.lightZ
						* nz >> 17) >> 1;
				if (light < 2) {
					light = 2;
				} else if (light > 126) {
					light = 126;
				}
				heights[column][index] = (byte) light;
			}
		}
		// All shade starts at 0, so until shadeTile runs, the light used for each vertex is its
		// heights value.
		baseHeights = new byte[width + 1][height + 1];
	}
}
