/**
 * A node in a doubly linked list, bundled with static helpers that sort parallel key and value
 * arrays, clip and draw a line, queue a cached event, reset connection and session state, and read
 * the local player's name. Each helper bumps its own static call counter. The static fields are
 * shared by all callers, and clearStatics nulls some of them.
 */
class DoublyLinkedNode extends LinkableNode {
	DoublyLinkedNode previous;
	static int textQueryCount;
	static OutgoingPacket outgoingOpcode = new OutgoingPacket(49, 4);
	DoublyLinkedNode next;
	static int drawLineCount;
	static ChatCounterAlt chatCounter;
	static int showWidgetCount;
	static int resetCount;
	static int unlinkCount2;
	static float scaleFactor;
	static int sortPagesCount;
	static int[] intBuffer;
	static int cacheSize;
	static long lastValue = 0L;

	static final void sortPages(long[] keys, int[] values, byte b) {

		if (b > -85)
			getDisplayName(-44);

		// Sorts the whole of both arrays by key, from index 0 to the last index, so keys and
		// values must be the same length.
		RenderQueueEntry.sortByKey(13, keys, values, keys.length - 1, 0);
		sortPagesCount++;
	}

	static final void drawLine(int startY, int startX, int endX, int endY, int plane, byte flag) {

		drawLineCount++;
		int deltaX = endX - startX;
		int deltaY = -startY + endY;

		// A vertical line (deltaX zero) goes to the vertical painter, a horizontal one to the
		// region update, and a single point draws nothing.
		if (deltaX != 0) {

			if (deltaY != 0) {

				// 12-bit fixed point slope, endpoints clipped to the drawing bounds
				int slope = (deltaY << 12) / deltaX;
				// Offset is the y intercept, so y equals x times slope shifted right 12 plus
				// offset; for start (0,0) and end (10,5), slope is 2048 and offset 0.
				int offset = -(startX * slope >> 12) + startY;

				int y0;
				int x0;
				// Each endpoint is first clamped to the horizontal bounds, with y taken from the
				// line equation.
				if (endX < OutgoingPacket.clipMinX) {

					y0 = (OutgoingPacket.clipMinX * slope >> 12) + offset;
					x0 = OutgoingPacket.clipMinX;

				} else if (ClipBounds.maxX < endX) {

					x0 = ClipBounds.maxX;
					y0 = offset - -(ClipBounds.maxX * slope >> 12);

				} else {

					x0 = endX;
					y0 = endY;
				}

				if (flag >= -47)
					intBuffer = null;

				int y1;
				int x1;
				if (startX < OutgoingPacket.clipMinX) {

					y1 = offset - -(OutgoingPacket.clipMinX * slope >> 12);
					x1 = OutgoingPacket.clipMinX;

				} else if (ClipBounds.maxX >= startX) {

					x1 = startX;
					y1 = startY;

				} else {

					y1 = (ClipBounds.maxX * slope >> 12) + offset;
					x1 = ClipBounds.maxX;
				}

				// Y is then clamped to the vertical bounds, and x is recomputed by inverting the
				// line equation.
				if (ClipOrigin.minPlane <= y0) {

					if (ClipExtent.maxY < y0) {

						x0 = (-offset + ClipExtent.maxY << 12) / slope;
						y0 = ClipExtent.maxY;
					}

				} else {

					x0 = (ClipOrigin.minPlane + -offset << 12) / slope;
					y0 = ClipOrigin.minPlane;
				}

				if (y1 < ClipOrigin.minPlane) {

					x1 = (-offset + ClipOrigin.minPlane << 12) / slope;
					y1 = ClipOrigin.minPlane;

				} else if (y1 > ClipExtent.maxY) {

					x1 = (ClipExtent.maxY + -offset << 12) / slope;
					y1 = ClipExtent.maxY;
				}

				ReferenceNode.drawLine(y0, x0, plane, y1, -9797, x1);

			} else
				SceneObjectFactory.queueRegionUpdate(plane, endX, startX, false, startY);

		} else if (deltaY != 0)
			VerticalLinePainter.paintIfVisible(false, endY, startY, startX, plane);
	}

	static final void showWidget(int value, int id) {

		showWidgetCount++;

		ClientEvent entry = CubeTexture.getCachedEntry(1248116640, id, 14);

		// Throws ArithmeticException when value minus 74, divided by 41, truncates to zero; for
		// example, value 100 gives 26 / 41 = 0.
		int unused = -94 % ((value - 74) / 41);

		entry.queue(10);
	}

	public static void clearStatics(int mode) {

		outgoingOpcode = null;

		if (mode == 0) {

			intBuffer = null;
			chatCounter = null;
		}
	}

	public DoublyLinkedNode() {
	}

	/**
	 * Joins the node's neighbours to each other, then clears both links so a second call does
	 * nothing; a node with next set must also have previous set.
	 */
	final void unlink2(int flag) {

		unlinkCount2++;

		if (next != null) {

			next.previous = previous;
			previous.next = next;
			next = null;
			previous = null;

			if (flag > -17)
				resetGameState(-116);
		}
	}

	static final void resetGameState(int mode) {

		// Every call rewinds both packet buffers, clears the last opcodes and resets the reader;
		// only modes above 114 also clear players, npc interaction targets, hints and redraw
		// flags.
		NetworkState.buffer.position = 0;
		resetCount++;
		InstanceTracker.instanceCount = 0;

		ChatState2.chatMode = 0;

		MapBaseX.outgoing.position = 0;
		NetworkState.lastOpcode = null;
		IncomingPacketHolder.currentIncommingOpcode = null;
		SecondOpcodeHolder.secondLastOpcode = null;
		ThirdOpcodeHolder.thirdLastOpcode = null;

		PacketCounter.packetCount = 0;

		ConnectionManager.resetReader(888113385);

		if (mode > 114) {

			StringRequestNode.resetFlags(53);

			for (int index = 0; index < 2048; index++)
				Players.players[index] = null;

			GameWorld.myPlayer = null;

			// Only the first activeCount npcs (CameraState.entities) are visited.
			for (int index = 0; SharedTables.activeCount > index; index++) {

				Mobile entity = CameraState.entities[index].npc;

				if (entity != null)
					entity.interactingIndex = -1;
			}

			ByteNoiseGenerator.resetHintState(true);

			NpcRegistry.frameCounter = 1;

			Npc.setGameState(-22149, 10);

			for (int index = 0; index < 100; index++)
				RedrawTracker.dirtyFlags[index] = true;

			SceneCleanup.clear((byte) -102);

			TimingState.lastTime = 0L;
			FlagSetHolder.activeFlags = null;
		}
	}

	static final String getDisplayName(int i) {
		textQueryCount++;

		if (i != -21195) {
			sortPages(null, null, (byte) 3);
		}
		String result = null;

		// A hidden name or a missing local player gives an empty string, never null.
		if (!NameSettings.hideName && GameWorld.myPlayer != null) {
			result = GameWorld.myPlayer.displayName;
		} else {
			result = "";
		}

		return result;
	}
}
