/**
 * Holds a one-byte-per-pixel buffer that is filled with triangles, cleared and size-checked, plus
 * static helpers for interface listeners, colour scaling and scene tile lookups. setBounds must
 * run before drawTriangle, because rows are addressed as y * rowStride. Each method bumps its own
 * static call counter.
 */
final class FrameBuffer extends ConsoleBuffer {
	static int scaleCallCount = 0;
	/**
	 * Bytes per buffer row, set by setBounds as maxX - originX. Until then it is 0, and every
	 * triangle row lands at offset 0.
	 */
	int rowStride;
	static int setBoundsCount = 0;
	int originY;
	int heightDelta;
	static int originCallCount = 0;
	/**
	 * Row-major, width * height bytes, sized once by the constructor.
	 */
	byte[] pixels;
	int originX;
	static int fillCallCount = 0;
	static int clearCallCount = 0;
	static int canHoldCallCount = 0;
	static int visibleCallCount = 0;

	static IncomingPacket pendingPacket = new IncomingPacket(89, 8);

	/**
	 * The source argument is not used; only the size matters.
	 */
	FrameBuffer(BufferSource source, int width, int height) {
		this.pixels = new byte[width * height];
	}

	/**
	 * Returns true when a queued listener of event type 48, 1009, 4, 22 or 5 targets the
	 * definition that packedId names.
	 */
	static final boolean isInterfaceDisplayed(int slot, boolean keepPacket, int packedId) {
		visibleCallCount++;
		if (!ClientState.isReady) {
			return false;
		}
		// packedId holds the group in its upper 16 bits and the index in its lower 16, so
		// 0x00030005 gives group 3, index 5.
		int group = packedId >> 16;
		int index = packedId & 0xffff;
		if (ComponentRegistry.interfaceDefinitions[group] == null || ComponentRegistry.interfaceDefinitions[group][index] == null) {
			return false;
		}
		// pendingPacket is cleared only after the definition is found. An early false return
		// leaves it untouched.
		if (!keepPacket) {
			pendingPacket = null;
		}
		InterfaceDefinition definition = ComponentRegistry.interfaceDefinitions[group][index];
		// A slot of -1 on a type 0 definition matches a listener if the definition is anywhere in
		// the child chain of the listener's target.
		if (slot == -1 && definition.type == 0) {
			for (ListenerEntry sub = (ListenerEntry) ActionQueues.pool.cursorFirst((byte) 50); sub != null;
					sub = (ListenerEntry) ActionQueues.pool.cursorNext(-20740)) {
				if (sub.eventType == 48 || sub.eventType == 1009 || sub.eventType == 4
						|| sub.eventType == 22 || sub.eventType == 5) {
					for (InterfaceDefinition child = InterfaceLoader
							.getInterfaceDefinition(sub.targetUid, (byte) 71); child != null; child = InterfaceChildIterator
									.next(0, child)) {
						if (definition.uid == child.uid) {
							return true;
						}
					}
				}
			}
		} else {
			// Any other slot needs an exact match on both slot and target uid.
			for (ListenerEntry sub = (ListenerEntry) ActionQueues.pool.cursorFirst((byte) 48); sub != null;
					sub = (ListenerEntry) ActionQueues.pool.cursorNext(-20740)) {
				if (sub.slot == slot && sub.targetUid == definition.uid
						&& (sub.eventType == 48 || sub.eventType == 1009 || sub.eventType == 4
								|| sub.eventType == 22 || sub.eventType == 5)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Also runs scaleAlpha when keep is false. The result is discarded, and the call only raises
	 * scaleCallCount, by two because that call recurses once.
	 */
	public static void resetPendingPacket(boolean keep) {
		pendingPacket = null;
		if (!keep) {
			scaleAlpha(17, 52, 65);
		}
	}

	/**
	 * Scales the low 7 bits of colour by strength/128, clamps them to 2..126 and keeps bits 7 to
	 * 15. For strength 64 and colour 0x1234: 52 * 64 >> 7 = 26, giving 0x1200 + 26 = 0x121A.
	 */
	static final int scaleAlpha(int strength, int colour, int guard) {
		scaleCallCount++;
		// Any guard above -104 makes one nested call with guard -104, which does not recurse
		// again.
		if (guard > -104) {
			scaleAlpha(103, 127, -104);
		}
		int scaled = strength * (colour & 0x7f) >> 7;
		if (scaled >= 2) {
			if (scaled > 126) {
				scaled = 126;
			}
		} else {
			scaled = 2;
		}
		// Subtracting -scaled adds it. Bits above 15 of colour are dropped by the mask.
		return (0xff80 & colour) - -scaled;
	}

	/**
	 * A check other than 126 returns false without counting. Otherwise true means the existing
	 * array already has room for width * height pixels.
	 */
	final boolean canHoldSize(int check, int width, int height) {
		if (check != 126) {
			return false;
		}
		canHoldCallCount++;
		if (this.pixels.length < width * height) {
			return false;
		}
		return true;
	}

	/**
	 * Zeroes every byte, eight per pass and then one at a time for the rest.
	 */
	final void clearBuffer(int guard) {
		if (guard != -2254) {
			this.pixels = null;
		}
		clearCallCount++;
		int index = -1;
		// index is pre-incremented, so each pass writes index+1 to index+8. For length 20, the
		// passes cover 0..7 and 8..15, and the tail loop covers 16..19. Lengths under 8 skip
		// straight to the tail.
		int limit = this.pixels.length - 8;
		byte[] pixels = this.pixels;
		while (index < limit) {
			index++;
			pixels[index] = 0;
			index++;
			pixels[index] = 0;
			index++;
			pixels[index] = 0;
			index++;
			pixels[index] = 0;
			index++;
			pixels[index] = 0;
			index++;
			pixels[index] = 0;
			index++;
			pixels[index] = 0;
			index++;
			pixels[index] = 0;
		}
		while (index < this.pixels.length - 1) {
			index++;
			pixels[index] = 0;
		}
	}

	/**
	 * Sets the origin and the row and height extents. For originX 10 and maxX 522, rowStride is
	 * 512.
	 */
	final void setBounds(int guard, int originY, int originX, int maxY, int maxX) {
		this.originY = originY;
		if (guard != 3694) {
			// Any guard other than 3694 overrides the stored originY with 20.
			this.originY = 20;
		}
		setBoundsCount++;
		this.originX = originX;
		rowStride = maxX - originX;
		// This uses the originY argument, not the field, so the override above does not change
		// heightDelta.
		heightDelta = maxY - originY;
	}

	// Scan-converts a triangle into the buffer, stepping the edges in 16.16 fixed point.
	final void drawTriangle(int yA, int xA, int xB, int xC, int yC, int yB, int guard) {
		fillCallCount++;
		// The code pairs xA with yB, xB with yA and xC with yC. slopeA runs from (xA, yB) to (xB,
		// yA), slopeB from (xB, yA) to (xC, yC), and slopeC from (xC, yC) to (xA, yB). Each slope
		// is x per row in 16.16. From (10, 0) to (30, 10), slopeA is (20 << 16) / 10, or 2 << 16,
		// so after 5 rows the edge is at column 20.
		int slopeA = 0;
		// An edge with equal end rows keeps slope 0. It covers zero rows, so it is never stepped.
		if (yB != yA) {
			slopeA = (-xA + xB << 16) / (yA - yB);
		}
		if (guard != -22653) {
			getLargestObjectAt(45, -17, -39, -60);
		}
		int slopeB = 0;
		if (yC != yA) {
			slopeB = (xC - xB << 16) / (-yA + yC);
		}
		int slopeC = 0;
		if (yB != yC) {
			slopeC = (xA + -xC << 16) / (yB + -yC);
		}
		// Each top-level branch picks the vertex with the smallest y. Here that is yB, the row of
		// xA. The nested test then decides whether yA or yC is the middle row, and the triangle is
		// drawn as a top half (countB rows) and a bottom half (countA rows).
		if (yA >= yB && yC >= yB) {
			if (yC > yA) {
				int edge1;
				int edge2 = edge1 = xA << 16;
				// Rows above 0 are skipped by moving both edges down by -yB rows and starting at
				// row 0.
				if (yB < 0) {
					edge2 -= yB * slopeC;
					edge1 -= slopeA * yB;
					yB = 0;
				}
				int edge3 = xB << 16;
				if (yA < 0) {
					edge3 -= slopeB * yA;
					yA = 0;
				}
				// The edge with the larger slope lies to the right below the shared top vertex. It
				// is passed as fillRowWithOnes' second argument and the left edge as the fifth.
				// When the top half is flat, slopeB and slopeC are compared instead.
				if (yA != yB && slopeC < slopeA || yB == yA && slopeC > slopeB) {
					int countA = yC - yA;
					int countB = yA - yB;
					int rowOffset = yB * this.rowStride;
					// Each loop runs count times: --count >= 0 stops at 0, so a count of 0 or less
					// draws nothing.
					while (--countB >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge1 >> 16, this.pixels, 0, edge2 >> 16,
								(byte) 58);
						rowOffset += this.rowStride;
						edge2 += slopeC;
						edge1 += slopeA;
					}
					while (--countA >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge3 >> 16, this.pixels, 0, edge2 >> 16,
								(byte) 58);
						rowOffset += this.rowStride;
						edge3 += slopeB;
						edge2 += slopeC;
					}
				} else {
					int countA = yC - yA;
					int countB = yA - yB;
					int rowOffset = yB * this.rowStride;
					while (--countB >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge2 >> 16, this.pixels, 0, edge1 >> 16,
								(byte) 58);
						edge1 += slopeA;
						edge2 += slopeC;
						rowOffset += this.rowStride;
					}
					while (--countA >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge2 >> 16, this.pixels, 0, edge3 >> 16,
								(byte) 58);
						edge3 += slopeB;
						rowOffset += this.rowStride;
						edge2 += slopeC;
					}
				}
			} else {
				int edge1;
				int edge2 = edge1 = xA << 16;
				if (yB < 0) {
					edge1 -= slopeA * yB;
					edge2 -= slopeC * yB;
					yB = 0;
				}
				int edge3 = xC << 16;
				if (yC < 0) {
					edge3 -= yC * slopeB;
					yC = 0;
				}
				if (yC != yB && slopeA > slopeC || yB == yC && slopeB > slopeA) {
					int countA = yA - yC;
					int countB = yC - yB;
					int rowOffset = this.rowStride * yB;
					while (--countB >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge1 >> 16, this.pixels, 0, edge2 >> 16,
								(byte) 58);
						edge2 += slopeC;
						rowOffset += this.rowStride;
						edge1 += slopeA;
					}
					while (--countA >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge1 >> 16, this.pixels, 0, edge3 >> 16,
								(byte) 58);
						edge1 += slopeA;
						rowOffset += this.rowStride;
						edge3 += slopeB;
					}
				} else {
					int countA = yA - yC;
					int countB = yC - yB;
					int rowOffset = yB * this.rowStride;
					while (--countB >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge2 >> 16, this.pixels, 0, edge1 >> 16,
								(byte) 58);
						edge1 += slopeA;
						edge2 += slopeC;
						rowOffset += this.rowStride;
					}
					while (--countA >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge3 >> 16, this.pixels, 0, edge1 >> 16,
								(byte) 58);
						edge1 += slopeA;
						rowOffset += this.rowStride;
						edge3 += slopeB;
					}
				}
			}
		} else if (yC >= yA) {
			if (yB > yC) {
				int edge1;
				int edge2 = edge1 = xB << 16;
				int edge3 = xC << 16;
				if (yA < 0) {
					edge2 -= slopeA * yA;
					edge1 -= slopeB * yA;
					yA = 0;
				}
				if (yC < 0) {
					edge3 -= slopeC * yC;
					yC = 0;
				}
				if (yA != yC && slopeB > slopeA || yA == yC && slopeA > slopeC) {
					int countA = yB - yC;
					int countB = yC - yA;
					int rowOffset = this.rowStride * yA;
					while (--countB >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge1 >> 16, this.pixels, 0, edge2 >> 16,
								(byte) 58);
						edge1 += slopeB;
						edge2 += slopeA;
						rowOffset += this.rowStride;
					}
					while (--countA >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge3 >> 16, this.pixels, 0, edge2 >> 16,
								(byte) 58);
						rowOffset += this.rowStride;
						edge2 += slopeA;
						edge3 += slopeC;
					}
				} else {
					int countA = yB - yC;
					int countB = yC - yA;
					int rowOffset = this.rowStride * yA;
					while (--countB >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge2 >> 16, this.pixels, 0, edge1 >> 16,
								(byte) 58);
						rowOffset += this.rowStride;
						edge2 += slopeA;
						edge1 += slopeB;
					}
					while (--countA >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge2 >> 16, this.pixels, 0, edge3 >> 16,
								(byte) 58);
						edge2 += slopeA;
						edge3 += slopeC;
						rowOffset += this.rowStride;
					}
				}
			} else {
				int edge1;
				int edge2 = edge1 = xB << 16;
				if (yA < 0) {
					edge1 -= yA * slopeB;
					edge2 -= yA * slopeA;
					yA = 0;
				}
				int edge3 = xA << 16;
				if (yB < 0) {
					edge3 -= yB * slopeC;
					yB = 0;
				}
				if (slopeA < slopeB) {
					int countA = yC - yB;
					int countB = yB - yA;
					int rowOffset = yA * this.rowStride;
					while (--countB >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge1 >> 16, this.pixels, 0, edge2 >> 16,
								(byte) 58);
						edge1 += slopeB;
						rowOffset += this.rowStride;
						edge2 += slopeA;
					}
					while (--countA >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge1 >> 16, this.pixels, 0, edge3 >> 16,
								(byte) 58);
						rowOffset += this.rowStride;
						edge1 += slopeB;
						edge3 += slopeC;
					}
				} else {
					int countA = yC - yB;
					int countB = yB - yA;
					int rowOffset = yA * this.rowStride;
					while (--countB >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge2 >> 16, this.pixels, 0, edge1 >> 16,
								(byte) 58);
						edge2 += slopeA;
						rowOffset += this.rowStride;
						edge1 += slopeB;
					}
					while (--countA >= 0) {
						RenderPipelineImpl.fillRowWithOnes(rowOffset, edge3 >> 16, this.pixels, 0, edge1 >> 16,
								(byte) 58);
						edge3 += slopeC;
						rowOffset += this.rowStride;
						edge1 += slopeB;
					}
				}
			}
		} else if (yA > yB) {
			int edge1;
			int edge2 = edge1 = xC << 16;
			int edge3 = xA << 16;
			if (yC < 0) {
				edge1 -= yC * slopeC;
				edge2 -= yC * slopeB;
				yC = 0;
			}
			if (yB < 0) {
				edge3 -= yB * slopeA;
				yB = 0;
			}
			if (slopeB < slopeC) {
				int countA = yA - yB;
				int countB = yB - yC;
				int rowOffset = this.rowStride * yC;
				while (--countB >= 0) {
					RenderPipelineImpl.fillRowWithOnes(rowOffset, edge1 >> 16, this.pixels, 0, edge2 >> 16,
							(byte) 58);
					rowOffset += this.rowStride;
					edge1 += slopeC;
					edge2 += slopeB;
				}
				while (--countA >= 0) {
					RenderPipelineImpl.fillRowWithOnes(rowOffset, edge3 >> 16, this.pixels, 0, edge2 >> 16,
							(byte) 58);
					edge2 += slopeB;
					edge3 += slopeA;
					rowOffset += this.rowStride;
				}
			} else {
				int countA = yA - yB;
				int countB = yB - yC;
				int rowOffset = this.rowStride * yC;
				while (--countB >= 0) {
					RenderPipelineImpl.fillRowWithOnes(rowOffset, edge2 >> 16, this.pixels, 0, edge1 >> 16,
							(byte) 58);
					rowOffset += this.rowStride;
					edge2 += slopeB;
					edge1 += slopeC;
				}
				while (--countA >= 0) {
					RenderPipelineImpl.fillRowWithOnes(rowOffset, edge2 >> 16, this.pixels, 0, edge3 >> 16,
							(byte) 58);
					rowOffset += this.rowStride;
					edge3 += slopeA;
					edge2 += slopeB;
				}
			}
		} else {
			int edge1;
			int edge2 = edge1 = xC << 16;
			if (yC < 0) {
				edge2 -= yC * slopeB;
				edge1 -= yC * slopeC;
				yC = 0;
			}
			int edge3 = xB << 16;
			if (yA < 0) {
				edge3 -= yA * slopeA;
				yA = 0;
			}
			if (slopeC > slopeB) {
				int countA = yB - yA;
				int countB = yA - yC;
				int rowOffset = this.rowStride * yC;
				while (--countB >= 0) {
					RenderPipelineImpl.fillRowWithOnes(rowOffset, edge1 >> 16, this.pixels, 0, edge2 >> 16,
							(byte) 58);
					edge1 += slopeC;
					edge2 += slopeB;
					rowOffset += this.rowStride;
				}
				while (--countA >= 0) {
					RenderPipelineImpl.fillRowWithOnes(rowOffset, edge1 >> 16, this.pixels, 0, edge3 >> 16,
							(byte) 58);
					edge1 += slopeC;
					rowOffset += this.rowStride;
					edge3 += slopeA;
				}
			} else {
				int countA = yB - yA;
				int countB = yA - yC;
				int rowOffset = this.rowStride * yC;
				while (--countB >= 0) {
					RenderPipelineImpl.fillRowWithOnes(rowOffset, edge2 >> 16, this.pixels, 0, edge1 >> 16,
							(byte) 58);
					edge1 += slopeC;
					edge2 += slopeB;
					rowOffset += this.rowStride;
				}
				while (--countA >= 0) {
					RenderPipelineImpl.fillRowWithOnes(rowOffset, edge3 >> 16, this.pixels, 0, edge1 >> 16,
							(byte) 58);
					rowOffset += this.rowStride;
					edge3 += slopeA;
					edge1 += slopeC;
				}
			}
		}
	}

	// Returns the sprite on the tile covering (x, y) whose footprint reaches furthest past that point.
	static final SceneSprite getLargestObjectAt(int x, int plane, int unusedArg, int y) {
		originCallCount++;
		// Tiles are indexed [plane][x][y], and an empty tile returns null.
		SceneTile tile = SceneTileGrid.tiles[plane][x][y];
		if (tile == null) {
			return null;
		}
		SceneSprite sub = null;
		// Because -1 is below any real area, the first sprite covering the point always wins. Ties
		// keep the earlier sprite in the viewStates chain.
		int bestArea = -1;
		for (ViewState state = tile.viewStates; state != null; state = state.next) {
			SceneEntity entity = state.entity;
			if (entity instanceof SceneSprite) {
				SceneSprite sub1 = (SceneSprite) entity;
				// For span 1, halfSize is 252. With centerX 640, minX is 388 >> 9 = 0 and maxX is
				// 892 >> 9 = 1.
				int halfSize = 256 * (-1 + sub1.getSpan(-25747)) - -252;
				int minX = sub1.centerX + -halfSize >> 9;
				int minY = sub1.centerY - halfSize >> 9;
				int maxX = sub1.centerX - -halfSize >> 9;
				int maxY = sub1.centerY - -halfSize >> 9;
				if (x >= minX && minY <= y && x <= maxX && maxY >= y) {
					// Counts the tiles from (x, y) to the far corner, inclusive. For x = y = 1
					// with maxX = maxY = 1, the area is 1.
					int area = (-y + (1 + maxY)) * (-x + (maxX + 1));
					if (area > bestArea) {
						sub = sub1;
						bestArea = area;
					}
				}
			}
		}
		int unused = -41 / ((unusedArg - 61) / 59);
		return sub;
	}
}
