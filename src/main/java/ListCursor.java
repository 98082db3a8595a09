/*
 * Walks a BufferPool's circular linked list through a saved cursor node, and holds static client
 * helpers: terrain height lookup, mapping login stage to game state, toolbar refresh, chat-console
 * keyboard handling, and toolkit creation and hand-out. previousNode starts at the node after the
 * pool's sentinel, and nextNode continues from the saved cursor. Each returns null when it reaches
 * the sentinel and clears the cursor, so previousNode must run again before nextNode. The static
 * methods work on static state shared with other classes, such as tile flags, console input text,
 * cursor position and the key event queue.
 */
import java.awt.Canvas;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

final class ListCursor {
	private LinkedNode cursorNode;
	private BufferPool bufferPool;
	static int updateToolkitCallCount;
	static DisplayState displayState;
	static int createToolkitCallCount;
	static int refreshToolbarCallCount;
	static int focusLostCallCount;
	static int nextNodeCallCount;
	static int setLoginStateCallCount;
	static int getTileHeightCallCount;
	static int previousNodeCallCount;
	static int setBufferPoolCallCount;

	// Tiles flagged with bit 2 on plane 1 take their height from the plane above.
	static final int getTileHeight(int z, int plane, int check, int tileX, int tileY, int x) {
		if (check != -31023) {
			displayState = null;
		}
		getTileHeightCallCount++;
		// Returns 0 until the per-plane renderers exist.
		if (SceneRendererArray.renderers == null) {
			return 0;
		}
		// Only planes below 3 can be raised; plane 3 is read directly. x and z are fine
		// coordinates at 512 per tile, and both the given tile and the tile under the point must
		// lie inside the scene, or the height is 0.
		if (plane < 3) {
			int localX = x >> 9;
			int localY = z >> 9;
			if (tileX < 0 || tileY < 0 || SceneBounds.sizeX - 1 < tileX || tileY > -1 + SceneExtent.sizeY) {
				return 0;
			}
			if (localX < 1 || localY < 1 || localX > -1 + SceneBounds.sizeX || localY > SceneExtent.sizeY - 1) {
				return 0;
			}
			boolean raised = (2 & TileSettings.tileFlags[1][x >> 9][z >> 9]) != 0;
			// A point exactly on a tile edge touches two tiles; for example, x = 1024 lies between
			// tiles 1 and 2. If those tiles disagree on bit 2, the flag of tile (tileX, tileY)
			// decides instead.
			if ((0x1ff & x) == 0) {
				boolean west = (TileSettings.tileFlags[1][-1 + localX][z >> 9] & 2) != 0;
				if (((2 & TileSettings.tileFlags[1][localX][z >> 9]) != 0) != west) {
					raised = (2 & TileSettings.tileFlags[1][tileX][tileY]) != 0;
				}
			}
			if ((z & 0x1ff) == 0) {
				boolean south = (2 & TileSettings.tileFlags[1][x >> 9][localY - 1]) != 0;
				if (((2 & TileSettings.tileFlags[1][x >> 9][localY]) != 0) != south) {
					raised = (2 & TileSettings.tileFlags[1][tileX][tileY]) != 0;
				}
			}
			// A raised point reads the next plane's renderer; for example, plane 0 reads
			// renderers[1].
			if (raised) {
				plane++;
			}
		}
		return SceneRendererArray.renderers[plane].getHeight(x, z);
	}

	final LinkedNode nextNode(int dummy) {
		nextNodeCallCount++;
		LinkedNode node = cursorNode;
		// The result is discarded; the call passes check -19, which clears displayState.
		if (dummy < 50) {
			getTileHeight(-42, -110, -19, 2, -125, 7);
		}
		if (bufferPool.sentinel == node) {
			cursorNode = null;
			return null;
		}
		cursorNode = node.next;
		return node;
	}

	static final void setLoginState(int i) {
		setLoginStateCallCount++;
		// Maps login stage 3 to game state 4, 7 to 8 and 10 to 11; any other stage changes
		// nothing.
		if (LoginState.stage == 3) {
			Npc.setGameState(-22149, 4);
		} else if (LoginState.stage != 7) {
			if (LoginState.stage == 10) {
				Npc.setGameState(-22149, 11);
			}
		} else {
			Npc.setGameState(-22149, 8);
		}
		if (i != 11) {
			displayState = null;
		}
	}

	static final void refreshToolbar(int i) {
		refreshToolbarCallCount++;
		if (i > -76) {
			updateToolkit((byte) 9, null);
		}
		// Calls "tbrefresh" only when the active mode differs from the base mode, and ignores any
		// failure.
		if (ModeConfig.activeMode != ModeConstants.baseMode) {
			try {
				AppletCall.invoke(ClientHolder.client, 10049, "tbrefresh");
			} catch (Throwable throwable) {
			}
		}
	}

	final LinkedNode previousNode(byte i) {
		previousNodeCallCount++;
		if (i != -30) {
			clearDisplayState(false);
		}
		LinkedNode node = bufferPool.sentinel.next;
		if (bufferPool.sentinel == node) {
			cursorNode = null;
			return null;
		}
		cursorNode = node.next;
		return node;
	}

	static final void focusLost(int i) {
		focusLostCallCount++;
		// Steps by 6 only while below 102; for example, 100 becomes 106.
		if (ConsoleAnimation.progress < 102) {
			ConsoleAnimation.progress += 6;
		}
		// Each unit of pending scroll moves frameCounter back by 5, and the result is clamped to 0
		// through phaseOffset - 1; for example, 2 units from 20 gives 10. The pending amount is
		// then consumed.
		if (InputStream_Scroll.pendingScroll != 0) {
			ConsoleScroll.frameCounter -= 5 * InputStream_Scroll.pendingScroll;
			if (ConsoleScroll.frameCounter >= ConsoleLayout.phaseOffset) {
				ConsoleScroll.frameCounter = ConsoleLayout.phaseOffset - 1;
			}
			if (ConsoleScroll.frameCounter < 0) {
				ConsoleScroll.frameCounter = 0;
			}
			InputStream_Scroll.pendingScroll = 0;
		}
		int index = 0;
		// Key events are handled only for this exact value. The history loads below then receive
		// -92 and -85 from the XORs.
		if (i == 352805641) {
			while (KeyQueue.eventCount > index) {
				KeyInput inputevent = WorldMapState.keyEvents[index];
				int keyCode = inputevent.getKeyCode(false);
				char c = inputevent.getKeyChar(17220);
				int modifiers = inputevent.getModifiers(4424);
				// This test stands outside the else-if chain, so after the flush the same event
				// still reaches the checks below, including character insertion.
				if (keyCode == 84) {
					BasicPipeline.flushChatCommand(false, (byte) -4);
				}
				if (keyCode == 80) {
					BasicPipeline.flushChatCommand(true, (byte) -126);
				} else if (keyCode == 66 && (modifiers & 0x4) != 0) {
					if (ClipboardHolder.clipboard != null) {
						String strings = "";
						for (int line = BitMasks.messageLog.length - 1; line >= 0; line--) {
							if (BitMasks.messageLog[line] != null && BitMasks.messageLog[line].length() > 0) {
								strings = strings + BitMasks.messageLog[line] + '\n';
							}
						}
						ClipboardHolder.clipboard
								.setContents(new StringSelection(strings), null);
					}
				} else if (keyCode == 67 && (modifiers & 0x4) != 0) {
					// Pasted text with more than one line submits each line as its own command; a
					// single line is appended to the end of the input without moving the cursor.
					if (ClipboardHolder.clipboard != null) {
						Transferable transferable = ClipboardHolder.clipboard
								.getContents(null);
						if (transferable != null) {
							try {
								String string = (String) transferable
										.getTransferData(DataFlavor.stringFlavor);
								if (string != null) {
									String[] strings = (StringSplitter
											.split(string, '\n', true));
									if (strings.length > 1) {
										for (int line = 0; strings.length > line; line++) {
											ChatState.inputText = (strings[line]);
											BasicPipeline.flushChatCommand(
													false, (byte) 39);
										}
									} else {
										ChatState.inputText = (ChatState.inputText
												+ string);
									}
								}
							} catch (Exception exception) {
							}
						}
					}
				} else if (keyCode == 85 && InterfaceLoader.cursorPosition > 0) {
					// Removes the character left of the cursor and moves the cursor back one.
					ChatState.inputText = (ChatState.inputText.substring(
							0, InterfaceLoader.cursorPosition - 1)
							+ ChatState.inputText
									.substring(InterfaceLoader.cursorPosition));
					InterfaceLoader.cursorPosition--;
				} else if (keyCode == 101
						&& (InterfaceLoader.cursorPosition < ChatState.inputText
								.length())) {
					// Removes the character at the cursor and leaves the cursor where it is.
					ChatState.inputText = (ChatState.inputText
							.substring(0, InterfaceLoader.cursorPosition)
							+ ChatState.inputText
									.substring(1 + InterfaceLoader.cursorPosition));
				} else if (keyCode == 96 && InterfaceLoader.cursorPosition > 0) {
					InterfaceLoader.cursorPosition--;
				} else if (keyCode == 97
						&& (InterfaceLoader.cursorPosition < ChatState.inputText
								.length())) {
					InterfaceLoader.cursorPosition++;
				} else if (keyCode == 102) {
					InterfaceLoader.cursorPosition = 0;
				} else if (keyCode == 103) {
					InterfaceLoader.cursorPosition = (ChatState.inputText.length());
				} else if (keyCode == 104
						&& HistoryCursor.index < BitMasks.messageLog.length) {
					HistoryCursor.index++;
					ConsoleHistory.loadEntry(i ^ 0xeaf89cad);
					InterfaceLoader.cursorPosition = ChatState.inputText.length();
				} else if (keyCode == 105 && HistoryCursor.index > 0) {
					HistoryCursor.index--;
					ConsoleHistory.loadEntry(i ^ 0xeaf89ca2);
					InterfaceLoader.cursorPosition = ChatState.inputText.length();
				} else if (StringList.isAlphanumeric(-91, c) || c == ':'
						|| c == ',' || c == ' ' || c == '_' || c == '-'
						|| c == '+' || c == '[' || c == ']') {
					ChatState.inputText = (ChatState.inputText
							.substring(0, (InterfaceLoader.cursorPosition))
							+ (WorldMapState.keyEvents[index]
									.getKeyChar(17220))
							+ (ChatState.inputText
									.substring(InterfaceLoader.cursorPosition)));
					InterfaceLoader.cursorPosition++;
				}
				index++;
			}
			// Every queued key and char event is treated as consumed once the loop ends.
			KeyQueue.eventCount = 0;
			CharQueue.count = 0;
			ClearKeyEvents.clear((byte) 73);
		}
	}

	public static void clearDisplayState(boolean bool) {
		displayState = null;
		// A false argument recurses once with true; either way displayState ends null.
		if (!bool) {
			clearDisplayState(true);
		}
	}

	static final DisplayTarget createToolkit(int i, byte check, Canvas canvas, MeshSource meshSource) {
		createToolkitCallCount++;
		// Any check above -39 returns null without creating a toolkit.
		if (check > -39) {
			return null;
		}
		return SoftwareToolkitLoader.create(false, meshSource, -109, canvas);
	}

	static final void updateToolkit(byte i, DisplayTarget toolkit) {
		updateToolkitCallCount++;
		int guard = -65 / ((i - -7) / 50);
		// Only active registered users receive the toolkit.
		for (ToolkitUser user = ((ToolkitUser) ToolkitRegistry.users
				.cursorFirst((byte) -112)); user != null; user = ((ToolkitUser) ToolkitRegistry.users
				.cursorNext(-20740))) {
			if (user.active) {
				user.setToolkit(toolkit);
			}
		}
	}

	final void setBufferPool(BufferPool buffer, boolean generalData) {
		setBufferPoolCallCount++;
		bufferPool = buffer;
		if (generalData) {
			updateToolkit((byte) 19, null);
		}
	}

	public ListCursor() {
	}

	ListCursor(BufferPool buffer) {
		bufferPool = buffer;
	}
}
