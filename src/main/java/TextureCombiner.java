/**
 * Blends two input texture layers pixel by pixel using the mode held in combineMode, once for
 * single-channel rows and once per red, green and blue channel. Each row comes from monoCache or
 * colourCache, and a new row is computed only when that cache flags it as dirty or changed.
 * readParameter fills combineMode and the monochrome flag before rows are requested. The class
 * also holds static helpers that share its sceneState field: one marks a wall's neighbouring tile,
 * one adjusts the camera, one projects on-screen NPCs and one clears the packet field. Each method
 * counts its own calls.
 */
final class TextureCombiner extends TextureOperation {

	/**
	 * Selects the formula used for every pixel; opcode 0 can set it to any byte value from 0 to
	 * 255.
	 */
	private int combineMode;
	/**
	 * Counters incremented at the start of the matching methods.
	 */
	static int decodeCallCount;
	static int combineCallCount;
	static int refreshCallCount;
	static int combinePixelsCallCount;
	static int updateCallCount;
	/**
	 * Written by the static helpers below when their marker argument differs from the value each
	 * one expects.
	 */
	static int sceneState;
	static IncomingPacket incomingOpcode = new IncomingPacket(103, 5);
	
    public TextureCombiner() {
        super(2, false);
        // Mode 6 stays in effect unless readParameter decodes opcode 0.
        combineMode = 6;
    }

    /**
     * Maps the wall shape value to one neighbouring tile and marks it. For example, shape 16 at x
     * 5, z 7 marks tile 4, 8 when z is at most SceneBounds.sizeY.
     */
    static final void setClosestLightsForWall(GameClientRefresher lc, int shape, int level, int x, int z) {
        if (shape == 1 && x > 0) {
            TileMarker.markTile(lc, (byte) level, x - 1, z);
        } else if (shape == 4 && x <= SceneBounds.sizeX) {
            TileMarker.markTile(lc, (byte) level, x + 1, z);
        } else if (shape == 8 && z > 0) {
            TileMarker.markTile(lc, (byte) level, x, z - 1);
        } else if (shape == 2 && z <= SceneBounds.sizeY) {
            TileMarker.markTile(lc, (byte) level, x, z + 1);
        } else if (shape == 16 && x > 0 && z <= SceneBounds.sizeY) {
            TileMarker.markTile(lc, (byte) level, x - 1, z + 1);
        } else if (shape == 32 && x <= SceneBounds.sizeX && z <= SceneBounds.sizeY) {
            TileMarker.markTile(lc, (byte) level, x + 1, z + 1);
        } else if (shape == 128 && x > 0 && z > 0) {
            TileMarker.markTile(lc, (byte) level, x - 1, z - 1);
        } else {
            // Shape 64 is the only shape left to handle here. Any other shape, or a listed shape
            // whose bounds check failed above, ends in the exception.
            if (shape != 64 || x > SceneBounds.sizeX || z <= 0) {
                throw new RuntimeException("Unsupported wall shape " + shape + " in world2.setclosestlights_wall");
            }
            TileMarker.markTile(lc, (byte) level, x + 1, z - 1);
        }
    }

    @Override
    final void readParameter(int marker, int opcode, StreamBuffer buffer) {
    	if(marker != 4095)
        	getMonochromeRow((byte) 97, 101);
    	decodeCallCount++;
    	// Opcode 1 sets monochrome only when the byte is exactly 1. Unknown opcodes are ignored.
    	switch (opcode) {
            default :
                break;
            case 0 :
                combineMode = buffer.readUnsignedByte();
                break;
            case 1 :
                monochrome = buffer.readUnsignedByte() == 1;
        }
    }
    
    @Override
    final int[] getMonochromeRow(byte salt, int y) {
		combineCallCount++;
		int[] colours = monoCache.getRow(y, (byte) 26);
		// throws ArithmeticException for some marker values
		int guard = -26 / ((56 - salt) / 41);
		// A row the cache does not mark as dirty is returned unchanged, without reading the
		// inputs.
		if (monoCache.dirty) {
			// Input 0 and input 1 are read for the same row y, and are called first and second
			// below.
			int[] colours2 = getMonochromeInput(0, -1090477337, y);
			int[] colours3 = getMonochromeInput(1, -1090477337, y);
			// Values use a fixed-point scale in which 4096 acts as one, because v * 4096 >> 12
			// gives v back. Results are not clamped. Any mode outside 1 to 12 leaves the row
			// exactly as the cache supplied it.
			switch (combineMode) {
				case 1:
					for (int x = 0; x < TextureColumns.width;
						 x++)
						colours[x] = colours2[x] + colours3[x];
					break;
				case 9:
					for (int x = 0; x < TextureColumns.width;
						 x++) {
						int first = colours2[x];
						int second = colours3[x];
						colours[x] = second <= first ? second : first;
					}
					break;
				// Fixed-point product, for example 2048 * 2048 >> 12 = 1024.
				case 3:
					for (int x = 0; x < TextureColumns.width;
						 x++)
						colours[x] = colours2[x] * colours3[x] >> 12;
					break;
				// The second value chooses the branch. With first 2048 and second 1024, the result
				// is 2048 * 1024 >> 11 = 1024. With second 3072, it is 4096 - (2048 * 1024 >> 11)
				// = 3072.
				case 6:
					for (int x = 0; x < TextureColumns.width;
						 x++) {
						int second = colours3[x];
						colours[x]
							= (second < 2048
							   ? colours2[x] * second >> 11
							   : (4096
								  - ((4096 - colours2[x]) * (4096 - second)
									 >> 11)));
					}
					break;
				// Divides the second value by 4096 minus the first. First 2048 and second 1024
				// give (1024 << 12) / 2048 = 2048. A first value of exactly 4096 returns 4096 and
				// so avoids dividing by zero.
				case 7:
					for (int x = 0; x < TextureColumns.width;
						 x++) {
						int first = colours2[x];
						colours[x]
							= (first != 4096
							   ? (colours3[x] << 12) / (4096 - first)
							   : 4096);
					}
					break;
				case 10:
					for (int x = 0; x < TextureColumns.width;
						 x++) {
						int second = colours3[x];
						int first = colours2[x];
						colours[x] = second >= first ? second : first;
					}
					break;
				case 12:
					for (int x = 0; x < TextureColumns.width;
						 x++) {
						int second = colours3[x];
						int first = colours2[x];
						colours[x] = second + first - (second * first >> 11);
					}
					break;
				// The shift binds after the subtraction, so this computes ((4096 - second) << 12)
				// / first. First 2048 and second 3072 give 4096 - 2048 = 2048. A first value of
				// zero yields 0.
				case 8:
					for (int x = 0; x < TextureColumns.width;
						 x++) {
						int first = colours2[x];
						colours[x]
							= (first == 0
							   ? 0
							   : (4096
								  - (4096 - colours3[x] << 12) / first));
					}
					break;
				// Inverted product: two values of 2048 give 4096 - (2048 * 2048 >> 12) = 3072.
				case 5:
					for (int x = 0; TextureColumns.width > x;
						 x++)
						colours[x]
							= 4096 - ((4096 - colours3[x]) * (4096
															  - colours2[x])
							>> 12);
					break;
				// Fixed-point quotient of first by second, for example (1024 << 12) / 2048 = 2048.
				// A second value of zero yields 4096.
				case 4:
					for (int x = 0; x < TextureColumns.width;
						 x++) {
						int second = colours3[x];
						colours[x]
							= (second == 0 ? 4096
							   : (colours2[x] << 12) / second);
					}
					break;
				// The result can go negative when the second value is larger than the first.
				case 2:
					for (int x = 0; TextureColumns.width > x;
						 x++)
						colours[x] = colours2[x] - colours3[x];
					break;
				// Absolute difference, so 1000 and 3000 give 2000 in either order.
				case 11:
					for (int x = 0; x < TextureColumns.width;
						 x++) {
						int first = colours2[x];
						int second = colours3[x];
						colours[x]
							= second <= first ? first - second : -first + second;
					}
			}
		}
		return colours;
	}
    
    static final void updateCameraState(int marker) {
		updateCallCount++;
		if (!CameraState.updated) {
			if (ClientPreferences.settings.snapCamera)
				OverlayDefinition.yaw
					= (-17 + (int) OverlayDefinition.yaw & ~0xf);
			else
				ZoomTextureOperation.cameraZoom
					+= ((-12 - ZoomTextureOperation.cameraZoom) / 2.0F);
			CameraState.updated = true;
			SceneState.dirty = true;
			if (marker != 1)
				sceneState = -52;
		}
    }
    
	static final void refreshScreenSprites(byte marker) {
		refreshCallCount++;
		int inScreenCount = InScreenPlayers.inScreenCount;
		int[] inScreenIndexes = EasingCurve.inScreenIndexes;
		for (int i = 0; inScreenCount > i; i++) {
			Npc entity
					= NpcList.npcs
					[inScreenIndexes[i]];
			if (entity != null) {
				ScreenProjection.createCameraRelativePosition(
						entity.getScale(-25747), -28385, entity);
			}
		}
		if (marker != -94)
			sceneState = 116;
	}

    public static void clearIncomingOpcode(int marker) {
        incomingOpcode = null;
        if (marker != 0)
            sceneState = 110;
    }

    @Override
    final int[][] getColourRow(int y, byte salt) {
        combinePixelsCallCount++;
        // Slot rows 0, 1 and 2 hold red, green and blue. Every input supplies the same three-row
        // layout.
        int[][] pixels = colourCache.getSlotImage(true, y);
        // throws ArithmeticException for some marker values
        int guard = 112 % ((salt - -32) / 47);
        // Recomputes only when the cache reports the slot as changed. Otherwise the stored
        // channels are returned.
        if (colourCache.changed) {
            int[][] pixels1 = getColourInput(0, 43, y);
            int[][] pixels2 = getColourInput(1, 61, y);
            int[] rs = pixels[0];
            int[] gs = pixels[1];
            int[] bs = pixels[2];
            int[] rs1 = pixels1[0];
            int[] gs1 = pixels1[1];
            int[] bs1 = pixels1[2];
            int[] rs2 = pixels2[0];
            int[] gs2 = pixels2[1];
            int[] bs2 = pixels2[2];
            // Each case applies the single-channel formula of the same mode to every channel.
            // Input 0 plays the first value and input 1 the second, for example in mode 6, where
            // the input 1 channel picks the branch.
            switch (combineMode) {
		    	case 1:
		    		// The negated subtractions for green and blue still add the two inputs.
		    		for (int x = 0;
		    			 TextureColumns.width > x;
		    			 x++) {
		    			rs[x]
		    				= rs1[x] + rs2[x];
		    			gs[x]
		    				= gs1[x] - -gs2[x];
		    			bs[x]
		    				= bs2[x] - -bs1[x];
		    		}
		    		break;
		    	case 9:
		    		for (int x = 0;
		    			 x < TextureColumns.width; x++) {
		    			int r1 = rs1[x];
		    			int r2 = rs2[x];
		    			int g2 = gs2[x];
		    			int g1 = gs1[x];
		    			int b1 = bs1[x];
		    			int b2 = bs2[x];
		    			// For minimum and maximum, ties give equal values, so the order of the
		    			// comparisons does not change the result.
		    			rs[x]
		    				= r1 < r2 ? r1 : r2;
						gs[x]
							= g2 > g1 ? g1 : g2;
						bs[x]
							= b2 > b1 ? b1 : b2;
					}
					break;
		      	case 3:
		      		for (int x = 0;
		      			 x < TextureColumns.width; x++) {
		      			rs[x]
		      				= rs2[x] * rs1[x] >> 12;
		      			gs[x]
		      				= gs2[x] * gs1[x] >> 12;
		      			bs[x]
		      				= bs2[x] * bs1[x] >> 12;
		      		}
		      		break;
		      	case 6:
		      		for (int x = 0;
		      			 TextureColumns.width > x;
		      			 x++) {
		      			int value = rs2[x];
		      			rs[x]
		      				= (value >= 2048
		      				   ? 4096 - ((4096 - value)
		      				   * (4096 - rs1[x]) >> 11)
		      				   : value * rs1[x] >> 11);
		      			value = gs2[x];
		      			gs[x]
		      				= (value < 2048
		      				   ? gs1[x] * value >> 11
		      				   : (4096
		      				      - ((4096 - gs1[x])
		      				      * (4096 - value))
		      				      >> 11));
		      			value = bs2[x];
		      			bs[x]
		      				= (value < 2048
		      				   ? value * bs1[x] >> 11
		      				   : (4096
		      				      - ((4096 - bs1[x])
		      				      * (4096 - value))
		      				      >> 11));
		      		}
		      		break;
		      	case 7:
		      		for (int x = 0;
		      			 x < TextureColumns.width; x++) {
		      			int value = rs1[x];
		      			rs[x]
		      				= (value != 4096
		      				   ? (rs2[x] << 12) / (4096 - value) : 4096);
		      			value = gs1[x];
		      			gs[x]
		      				= (value == 4096
		      				   ? 4096 : (gs2[x] << 12) / (4096
		      						   - value));
		      			value = bs1[x];
		      			bs[x]
		      				= (value == 4096
		      				   ? 4096 : (bs2[x] << 12) / (4096 - value));
		      		}
		      		break;
		      	case 11:
		      		for (int x = 0;
		      			 x < TextureColumns.width; x++) {
		      			int r1 = rs1[x];
		      			int r2 = rs2[x];
		      			int g1 = gs1[x];
		      			int g2 = gs2[x];
		      			int b1 = bs1[x];
		      			int b2 = bs2[x];
		      			rs[x]
		      				= r2 <= r1 ? r1 - r2 : -r1 + r2;
		      			gs[x]
		      				= g2 > g1 ? g2 - g1 : -g2 + g1;
		      			bs[x]
		      				= b2 > b1 ? b2 - b1 : -b2 + b1;
		      		}
		      		break;
		      	case 2:
		      		for (int x = 0;
		      			 TextureColumns.width > x; x++) {
		      			rs[x]
		      				= rs1[x] + -rs2[x];
		      			gs[x]
		      				= gs1[x] - gs2[x];
		      			bs[x]
		      				= bs1[x] + -bs2[x];
		      		}
		      		break;
		      	case 8:
		      		for (int x = 0;
		      			 TextureColumns.width > x; x++) {
		      			int value = rs1[x];
		      			rs[x]
		      				= (value != 0
		      				   ? 4096 - (-rs2[x] + 4096 << 12) / value
		      				   : 0);
		      			value = gs1[x];
		      			gs[x]
		      				= (value == 0
		      				   ? 0 : 4096 - (4096 - gs2[x] << 12) / value);
		      			value = bs1[x];
		      			bs[x]
		      				= (value == 0
		      				   ? 0 : (4096
		      						  - (4096 - bs2[x] << 12) / value));
		      		}
		      		break;
		      	case 5:
		      		for (int x = 0;
		      			 x < TextureColumns.width; x++) {
		      			rs[x]
		      				= 4096 - ((4096 - rs2[x])
		      				* (4096 - rs1[x]) >> 12);
		      			gs[x]
		      				= 4096 - ((4096 - gs2[x])
		      				* (4096 - gs1[x]) >> 12);
		      			bs[x]
		      				= 4096 - ((4096 - bs2[x])
		      				* (4096 - bs1[x]) >> 12);
		      		}
		      		break;
		      	case 10:
		      		for (int x = 0;
		      			 x < TextureColumns.width; x++) {
		      			int r2 = rs2[x];
		      			int r1 = rs1[x];
		      			int g2 = gs2[x];
		      			int g1 = gs1[x];
		      			int b2 = bs2[x];
		      			int b1 = bs1[x];
		      			rs[x]
		      				= r1 <= r2 ? r2 : r1;
		      			gs[x]
		      				= g1 >= g2 ? g1 : g2;
		      			bs[x]
		      				= b2 >= b1 ? b2 : b1;
		      		}
		      		break;
		      	case 4:
		      		for (int x = 0;
		      			 TextureColumns.width > x; x++) {
		      			int r2 = rs2[x];
		      			int g2 = gs2[x];
		      			int b2 = bs2[x];
		      			rs[x]
		      				= r2 != 0 ? (rs1[x] << 12) / r2 : 4096;
		      			gs[x]
		      				= g2 == 0 ? 4096 : (gs1[x] << 12) / g2;
		      			bs[x]
		      				= b2 == 0 ? 4096 : (bs1[x] << 12) / b2;
		      		}
		      		break;
		      	case 12:
		      		for (int x = 0;
		      			 x < TextureColumns.width; x++) {
		      			int r1 = rs1[x];
		      			int r2 = rs2[x];
		      			int g1 = gs1[x];
		      			int g2 = gs2[x];
		      			int b1 = bs1[x];
		      			int b2 = bs2[x];
		      			// Same as the single-channel mode 12: two values of 2048 give 2048 + 2048
		      			// - 2048 = 2048.
		      			rs[x]
		      				= r1 + r2 - (r2 * r1 >> 11);
		      			gs[x]
		      				= g1 + g2 - (g1 * g2 >> 11);
		      			bs[x]
		      				= b2 + (b1 - (b2 * b1 >> 11));
		      		}
		      }
		}
		return pixels;
	}
}
