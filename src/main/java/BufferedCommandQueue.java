/**
 * Runs deferred scene work through the inherited 5000-slot ring buffer. The enqueue methods write
 * a byte code, and sometimes an object, at writeIndex and wrap it to 0. flush then calls
 * processNext until readIndex catches up. Code 20 prepares a tile's wall, decoration and ground
 * objects and each entity in its view-state list. Code 21 hands the tile to
 * SceneRenderer.processTileObjects. Codes 30–33 and 40–43 mark a SceneRenderer visible against one
 * of two visibility maps, and 22–24 call the render context. Fewer than 5000 entries may be
 * pending, since a full lap makes writeIndex equal readIndex and the queue then reads as empty.
 */
final class BufferedCommandQueue extends CommandQueue {
	private int currentCode = 0;
	private GameClientRefresher refresher = new GameClientRefresher();
	static int resetCount;
	static int state;
	static int writeBufferCount;
	static int componentCount;
	static String[] strings;
	static int flushCount;
	static int processCount;
	static int enqueueByteCount;
	static int[] intBuffer;
	static int setFlagCount;
	/**
	 * Hides the outgoingPacket inherited from CommandQueue, so enqueueAttach and clearBuffers null
	 * this field and leave the base one alone.
	 */
	static OutgoingPacket outgoingPacket;
	static int attachCount;
	static int detachCount;
	static int prependCount;

	static {
		strings = new String[100];
		outgoingPacket = new OutgoingPacket(47, -1);
		intBuffer = new int[1000];
		state = 0;
	}

	final void enqueueComponent(SceneRenderer renderer, int checkStatus,
			boolean isVisible, int index) {
		// Visible entries get code 40 + index and the others 30 + index. processNext acts only on
		// 30–33 and 40–43, so index must be 0–3; for example, visible with index 2 stores 42.
		codes[writeIndex] = (byte) (isVisible ? 40 + index : 30 + index);
		componentCount++;
		objects[writeIndex] = renderer;
		writeIndex++;
		// Any value except -1 calls resetCounters(49), which nulls intBuffer.
		if (checkStatus != -1) {
			resetCounters(49);
		}
		if (writeIndex >= 5000) {
			writeIndex = 0;
		}
	}

	static final void writeBuffer(StreamBuffer streamBuffer,
			int count, int check) {
		writeBufferCount++;
		// Writes only when check is -1 and a data file is open. The last argument then evaluates
		// to -1 ^ 0xffffff82 = 125, and any exception ends the call silently.
		if (check == -1 && AudioHandler.dataFile != null) {
			try {
				AudioHandler.dataFile.seek((byte) -100, 0L);
				AudioHandler.dataFile.writeToCache(
						count, 24, streamBuffer.buffer, 
						check ^ 0xffffff82);
			} catch (Exception exception) {
				return;
			}
		}
	}

	public static void clearBuffers(byte i) {
		// The fallback call passes check -43, so writeBuffer skips the write.
		if (i != -46) {
			writeBuffer(null, 44, -43);
		}
		strings = null;
		intBuffer = null;
		outgoingPacket = null;
	}

	final void resetCounters(int mode) {
		if (mode != -30473) {
			intBuffer = null;
		}
		resetCount++;
	}

	final void prependDetach(SceneTile tile, int index) {
		if (index != 5000) {
			resetCounters(124);
		}
		// Steps readIndex back one slot, wrapping 0 to 4999, so the next processNext handles this
		// tile ahead of every entry already queued.
		readIndex--;
		prependCount++;
		if (readIndex < 0) {
			readIndex = 4999;
		}
		codes[readIndex] = 21;
		objects[readIndex] = tile;
	}

	private final void processNext(int mode) {
		processCount++;
		int index = readIndex;
		if (mode != -21) {
			intBuffer = null;
		}
		readIndex++;
		if (readIndex >= 5000) {
			readIndex = 0;
		}
		currentCode = codes[index];
		Object object = objects[index];
		objects[index] = null;
		// Codes that match no branch, such as stray bytes from enqueueByte, are consumed with no
		// effect. Within 30–33 and 40–43, only codes 30 and 40 pass true as the last argument to
		// markVisible.
		if (currentCode == 21) {
			SceneRenderer.processTileObjects(refresher, ((SceneTile) object));
		} else if (currentCode == 20) {
			SceneTile scene = ((SceneTile) object);
			if (scene.wallObject != null) {
				scene.wallObject.prepare((byte) 104,
						ComponentDrawer.renderContext);
			}
			if (scene.wallObjectAlt != null) {
				scene.wallObjectAlt.prepare((byte) 99,
						ComponentDrawer.renderContext);
			}
			if (scene.wallDecor != null) {
				scene.wallDecor.prepare((byte) 109,
						ComponentDrawer.renderContext);
			}
			if (scene.wallDecorAlt != null) {
				scene.wallDecorAlt.prepare((byte) 95,
						ComponentDrawer.renderContext);
			}
			if (scene.groundDecor != null) {
				scene.groundDecor.prepare((byte) 122,
						ComponentDrawer.renderContext);
			}
			for (ViewState view = scene.viewStates; view != null;
					view = view.next) {
				view.entity.prepare((byte) 121,
						ComponentDrawer.renderContext);
			}
		} else if (currentCode >= 30 && currentCode <= 33) {
			((SceneRenderer) object)
					.markVisible(Texture2D.friendCheckCode,
							SceneCenter.tileY,
							PlayerModel.tileRadius,
							ActorBase.visibilityMap,
							currentCode - 30 == 0);
		} else if (currentCode >= 40 && currentCode <= 43) {
			((SceneRenderer) object)
					.markVisible(Texture2D.friendCheckCode,
							SceneCenter.tileY,
							PlayerModel.tileRadius,
							(VisibilityGrid.visibleGridExt),
							currentCode - 40 == 0);
		} else if (currentCode == 22) {
			ComponentDrawer.renderContext.AA(-1, 1583160, 40,127);
		} else if (currentCode == 23) {
			ComponentDrawer.renderContext.k();
		} else if (currentCode == 24) {
			ComponentDrawer.renderContext.setLights(0, null);
		}
	}

	final void enqueueAttach(SceneTile tile, int code) {
		codes[writeIndex] = 20;
		attachCount++;
		objects[writeIndex] = tile;
		writeIndex++;
		if (code != 19048) {
			outgoingPacket = null;
		}
		if (writeIndex >= 5000) {
			writeIndex = 0;
		}
	}

	final void setFlag(boolean isVisible, int index) {
		setFlagCount++;
		if (isVisible) {
			state = -31;
		}
	}

	final void flush(boolean refreshOnly) {
		if (!refreshOnly) {
			enqueueAttach(null, -73);
		}
		flushCount++;
		while (readIndex != writeIndex) {
			processNext(-21);
		}
	}

	/**
	 * Stores only a code and leaves the object slot untouched, which suits codes 22–24 because
	 * they read no object. Values above 127 wrap negative in the byte cast and match no branch.
	 */
	final void enqueueByte(boolean checkStatus, int value) {
		enqueueByteCount++;
		codes[writeIndex] = (byte) value;
		if (checkStatus) {
			intBuffer = null;
		}
		writeIndex++;
		if (writeIndex >= 5000) {
			writeIndex = 0;
		}
	}

	public BufferedCommandQueue() {
	}

	final void enqueueDetach(int index, SceneTile tile) {
		// Appends at the tail, so this tile is handled after everything already queued, unlike
		// prependDetach.
		codes[writeIndex] = 21;
		if (index <= 89) {
			state = 102;
		}
		detachCount++;
		objects[writeIndex] = tile;
		writeIndex++;
		if (writeIndex >= 5000) {
			writeIndex = 0;
		}
	}
}
