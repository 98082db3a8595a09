/*
 * Fetches archive files over one connection. enqueueFileRequest puts each request in a normal or a
 * priority queue, and each queue is capped at 20 queued plus sent. processRequests writes the
 * requests out, moves them to sent lists and reads back each response: an 8-byte header matched to
 * a sent request, then data in 512-byte blocks, with every block after the first preceded by a
 * marker byte. An I/O failure on serverConfig closes it, sets statusCode to -2 and increments
 * loadComplete, and connect queues every sent request again on the next connection. The static
 * keepConnected runs a socket handshake and then drives the shared worker each cycle.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

final class TileBoundsX {
	static int[][] splitFaceB = ShapeFaceSides.faces(1);
	// colour of each blend slot of TerrainBuilder
	static int[] tileIds = new int[13];

	static int pingCallCount;
	private StreamBuffer outBuffer = new StreamBuffer(4);
	/**
	 * Milliseconds without incoming data, built from clamped ticks; connect and any available byte
	 * reset it, and above 30000 the connection is closed.
	 */
	private int idleMillis;
	static int connectCallCount;
	static int reverseBitsCalls;
	static int rotateCallCount;
	/**
	 * Priority requests not yet written; processRequests sends each with opcode 1 and adds it to
	 * prioritySent.
	 */
	private LinkedRing priorityPending = new LinkedRing();
	/**
	 * Normal requests already written; a response whose settings byte has bit 7 set is matched
	 * against this list.
	 */
	private LinkedRing sent = new LinkedRing();
	static int pendingCountCalls;
	/**
	 * Collects the 8-byte response header or the single block marker, possibly across several
	 * reads.
	 */
	private StreamBuffer inBuffer;
	static int totalPendingCallCount;
	/**
	 * Request whose data is being received, or null while the next response header is awaited.
	 */
	private FileRequest currentRequest;
	/**
	 * Priority requests already written; responses with bit 7 of the settings byte clear are
	 * matched here.
	 */
	private LinkedRing prioritySent = new LinkedRing();
	/**
	 * Open request connection, or null when disconnected.
	 */
	private OpcodeTable65 serverConfig;
	/**
	 * When nonzero, every received byte is XORed with it and connect sends it with opcode 4; it
	 * starts at 0, so no key is sent until disconnect has picked one.
	 */
	private byte xorKey = 0;
	static int handshakeCallCount;
	static int disconnectCallCount;
	static int closeCalls;
	static int readyCheckCount;
	volatile int loadComplete = 0;
	static int[] flags = new int[13];
	static int queueCallCount;
	/**
	 * Set by connect so the first elapsed value in processRequests is measured from there.
	 */
	private long lastTickMillis;
	static int[][] neighbourTable = new int[][] { { 2, 4, 6, 0 }, { 0, 2, 4, 6 }, { 0, 2, 4 }, { 4, 0, 2 }, { 2, 4, 0 }, { 0, 2, 4 }, { 6, 0, 1, 2, 4, 5 }, { 0, 4, 7, 6 }, { 4, 7, 6, 0 }, { 0, 8, 6, 2, 9, 4 }, { 2, 9, 4, 0, 8, 6 }, { 2, 11, 4, 6, 10, 0 }, { 2, 4, 6, 0 } };
	static int processCallCount;
	/**
	 * -2 after an I/O failure, -1 after disconnect.
	 */
	volatile int statusCode = 0;
	static int heartbeatCalls;
	static int prefetchCallCount;
	static int unusedCallCount;
	static ConfigKeyTableK configKeyTable;
	// upper limit of the game view scale (ResourceCache2)
	static short sentinel = 32767;
	static int loadCompleteCalls;
	static OpcodeCache opcodeCache;
	/**
	 * Normal requests not yet written; processRequests sends each with opcode 0 and adds it to
	 * sent.
	 */
	private LinkedRing pending = new LinkedRing();

	/**
	 * Returns the low count bits of value in reverse order: value 6 (binary 110) with count 3
	 * gives 011, that is 3; a count of zero or less returns 0.
	 */
	static final int reverseBits(int value, int count, int check) {
		int guard = -101 % ((-70 - check) / 56);
		reverseBitsCalls++;
		int result = 0;
		for (; count > 0; count--) {
			result = result << 1 | value & 1;
			value >>>= 1;
		}
		return result;
	}

	/**
	 * True once normal requests queued plus sent reach 20, the point at which enqueueFileRequest
	 * rejects further normal requests.
	 */
	final boolean isReady(byte level) {
		if (level > -96) {
			configKeyTable = null;
		}
		readyCheckCount++;
		if (pendingCount((byte) 73) < 20) {
			return false;
		}
		return true;
	}

	/**
	 * Sends four bytes, opcode 7 followed by value in three bytes.
	 */
	final void sendPingRequest(int value) {
		pingCallCount++;
		if (serverConfig != null) {
			try {
				outBuffer.position = 0;
				outBuffer.writeByte(7);
				outBuffer.writeTriByte(value, value - 78);
				serverConfig.write(3, 0, 4, outBuffer.buffer);
			} catch (IOException ioexception) {
				try {
					serverConfig.close(29241);
				} catch (Exception exception) {
					/* empty */
				}
				serverConfig = null;
				statusCode = -2;
				loadComplete++;
			}
		}
	}

	final FileRequest enqueueFileRequest(int archive, int file, boolean highPriority, byte tag, int unused) {
		queueCallCount++;
		// Archive goes above a 16-bit file number: archive 2, file 5 gives 2 * 65536 + 5 = 131077,
		// the key processRequests rebuilds from a response header.
		long requestFile = file + (archive << 16);
		FileRequest sub = new FileRequest();
		// processRequests allocates padding extra bytes after the received data and stops reading
		// before them.
		sub.padding = tag;
		sub.highPriority = highPriority;
		sub.requestFile = requestFile;
		// Each queue rejects a new request with a RuntimeException once its queued plus sent count
		// reaches 20.
		if (!highPriority) {
			if (pendingCount((byte) 125) >= 20) {
				throw new RuntimeException();
			}
			pending.addLast(-82, sub);
		} else {
			if (totalPendingCount(6) >= 20) {
				throw new RuntimeException();
			}
			priorityPending.addLast(-82, sub);
		}
		return sub;
	}

	final void connect(boolean prefetch, OpcodeTable65 server, int code) {
		if (serverConfig != null) {
			try {
				serverConfig.close(29241);
			} catch (Exception exception) {
				/* empty */
			}
			serverConfig = null;
		}
		connectCallCount++;
		serverConfig = server;
		// A new connection gets opcode 6, then the prefetch state, before any request is written.
		sendHandshake(0);
		sendPrefetchState((byte) 108, prefetch);
		// The new connection starts a fresh byte stream, so a partial response and header are
		// dropped; that request is still in a sent list and is asked for again.
		currentRequest = null;
		inBuffer.position = 0;
		// requests already sent on the old connection are queued again
		for (;;) {
			FileRequest request = (FileRequest) prioritySent.pollFirst(0);
			if (request == null) {
				break;
			}
			priorityPending.addLast(-82, request);
		}
		for (;;) {
			FileRequest request = (FileRequest) sent.pollFirst(0);
			if (request == null) {
				break;
			}
			// With the -6849 that keepConnected passes, code + 6767 is the -82 every other addLast
			// call uses, and code + 6852 below is 3.
			pending.addLast(code + 6767, request);
		}
		if (xorKey != 0) {
			try {
				outBuffer.position = 0;
				outBuffer.writeByte(4);
				outBuffer.writeByte(xorKey);
				outBuffer.writeShort(0);
				serverConfig.write(code + 6852, 0, 4, outBuffer.buffer);
			} catch (IOException ioexception) {
				try {
					serverConfig.close(29241);
				} catch (Exception exception) {
					/* empty */
				}
				loadComplete++;
				statusCode = -2;
				serverConfig = null;
			}
		}
		idleMillis = 0;
		// Only -6849 skips clearing the static caches.
		if (code != -6849) {
			clearCaches((byte) 83);
		}
		lastTickMillis = SceneGridReset.getSyncedTime(0);
	}

	/**
	 * Counts normal requests queued plus sent; a level of 30 or less returns 108 without counting.
	 */
	private final int pendingCount(byte level) {
		pendingCountCalls++;
		if (level <= 30) {
			return 108;
		}
		return pending.size(64) - -sent.size(126);
	}

	/**
	 * A level of 110 or less recurses once with 112, which ends the recursion; the same fields end
	 * null either way.
	 */
	public static void clearCaches(byte level) {
		flags = null;
		opcodeCache = null;
		neighbourTable = null;
		if (level <= 110) {
			clearCaches((byte) 112);
		}
		configKeyTable = null;
	}

	private final void sendHandshake(int mode) {
		handshakeCallCount++;
		if (serverConfig != null) {
			try {
				outBuffer.position = 0;
				outBuffer.writeByte(6);
				outBuffer.writeTriByte(3, -124);
				serverConfig.write(3, mode, 4, outBuffer.buffer);
			} catch (IOException ioexception) {
				try {
					serverConfig.close(29241);
				} catch (Exception exception) {
					/* empty */
				}
				serverConfig = null;
				loadComplete++;
				statusCode = -2;
			}
		}
	}

	/**
	 * Only token 19575 flushes; any other value does nothing.
	 */
	final void flushConnection(int token) {
		if (token == 19575) {
			if (serverConfig != null) {
				serverConfig.flush(18);
			}
			heartbeatCalls++;
		}
	}

	/**
	 * Only a level above 31 sends: opcode 2 when prefetch is on, 3 when off, then three zero
	 * bytes.
	 */
	final void sendPrefetchState(byte level, boolean prefetch) {
		if (level > 31) {
			prefetchCallCount++;
			if (serverConfig != null) {
				try {
					outBuffer.position = 0;
					outBuffer.writeByte(prefetch ? 2 : 3);
					outBuffer.writeTriByte(0, 105);
					serverConfig.write(3, 0, 4, outBuffer.buffer);
				} catch (IOException ioexception) {
					try {
						serverConfig.close(29241);
					} catch (Exception exception) {
						/* empty */
					}
					statusCode = -2;
					loadComplete++;
					serverConfig = null;
				}
			}
		}
	}

	/**
	 * rotation & 3 picks the quarter turn: 0 returns second, 1 returns first, 2 and 3 mirror
	 * second or first across 4095; rotation 6 with second 1000 gives 3095.
	 */
	static final int rotateByQuarter(int flag, int first, int rotation, int second) {
		if (flag <= 55) {
			updateTileBounds(24, 112, -44, 36, (TileAttachment) null);
		}
		int quarter = rotation & 3;
		rotateCallCount++;
		if (quarter == 0) {
			return second;
		}
		if (quarter == 1) {
			return first;
		}
		if (quarter == 2) {
			return 4095 + -second;
		}
		return -first + 4095;
	}

	final void disconnect(int kind) {
		try {
			serverConfig.close(29241);
		} catch (Exception exception) {
			/* empty */
		}
		disconnectCallCount++;
		if (kind <= 123) {
			neighbourTable = null;
		}
		serverConfig = null;
		// Picks 1 to 255 before the cast, so the key is never zero and the next connect sends it.
		xorKey = (byte) (int) (1.0 + 255.0 * Math.random());
		loadComplete++;
		statusCode = -1;
	}

	final void closeWithCode(int code) {
		if (code != 0) {
			pendingCount((byte) -118);
		}
		closeCalls++;
		if (serverConfig != null) {
			serverConfig.close(code + 29241);
		}
	}

	/**
	 * True only for kind 6 once priority requests queued plus sent reach 20, the limit
	 * enqueueFileRequest enforces for them.
	 */
	final boolean isLoadComplete(int kind) {
		loadCompleteCalls++;
		if (kind != 6) {
			return false;
		}
		if (totalPendingCount(6) < 20) {
			return false;
		}
		return true;
	}

	static final void updateTileBounds(int level, int x, int y, int positionY, TileAttachment bounds) {
		SceneTile tile = ChatState3.getTile(level, x, y);
		if (tile != null) {
			int minOffset = 0;
			// Tile indices are shifted to world units and offset by half a tile (the tile centre); bounds must be
			// non-null whenever the tile exists.
			bounds.positionX = (x << SceneScale.tileShift) + SceneScale.halfTile;
			bounds.positionY = positionY;
			bounds.plane = (y << SceneScale.tileShift) + SceneScale.halfTile;
			// Keeps the most negative height offset among entities that have one, skipping -32768;
			// offsets -20 and -50 leave minOffset at -50.
			for (ViewState viewState = tile.viewStates; viewState != null; viewState = viewState.next) {
				if (viewState.entity.hasHeightOffset) {
					int value = viewState.entity.getLastResult(3891);
					if (value != -32768 && value < minOffset) {
						minOffset = value;
					}
				}
			}
			// A negative offset lifts the attachment (positionY 100 becomes 50 in that example)
			// and marks it raised; otherwise the wallDecor height is subtracted when present.
			if (minOffset < 0) {
				bounds.positionY += minOffset;
				bounds.raised = true;
			} else if (tile.wallDecor != null) {
				bounds.positionY -= tile.wallDecor.height;
			}
			tile.attachment = bounds;
		}
	}

	final int totalPendingCount(int kind) {
		if (kind != 6) {
			reverseBits(-76, -74, 31);
		}
		totalPendingCallCount++;
		return priorityPending.size(-97) + prioritySent.size(kind + 102);
	}

	final boolean processRequests(int flag) {
		processCallCount++;
		if (serverConfig != null) {
			long nowMillis = SceneGridReset.getSyncedTime(0);
			// Each call adds at most 200 ms, so one long stall cannot close the connection;
			// reaching 30000 takes more than 150 calls without data.
			int elapsed = (int) (nowMillis + -lastTickMillis);
			lastTickMillis = nowMillis;
			if (elapsed > 200) {
				elapsed = 200;
			}
			idleMillis += elapsed;
			if (idleMillis > 30000) {
				try {
					serverConfig.close(29241);
				} catch (Exception exception) {
					/* empty */
				}
				// An idle close leaves statusCode and loadComplete unchanged.
				serverConfig = null;
			}
		}
		if (serverConfig == null) {
			// Without a connection the result is true only when all four request lists are empty.
			if (totalPendingCount(6) == 0 && pendingCount((byte) 34) == 0) {
				return true;
			}
			return false;
		}
		try {
			serverConfig.checkError(-14);
			FileRequest request;
			for (request = (FileRequest) priorityPending.nextFirst((byte) 109); request != null; request = (FileRequest) priorityPending.previous(0)) {
				outBuffer.position = 0;
				outBuffer.writeByte(1);
				outBuffer.writeTriByte((int) request.requestFile, -113);
				serverConfig.write(3, 0, 4, outBuffer.buffer);
				prioritySent.addLast(-82, request);
			}
			for (request = (FileRequest) pending.nextFirst((byte) 126); request != null; request = (FileRequest) pending.previous(0)) {
				outBuffer.position = 0;
				outBuffer.writeByte(0);
				outBuffer.writeTriByte((int) request.requestFile, -94);
				serverConfig.write(3, 0, 4, outBuffer.buffer);
				sent.addLast(-82, request);
			}
			int checkValue = 21 % ((40 - flag) / 50);
			// At most 100 reads per call; a negative available count is handled as a broken
			// connection, and zero ends the loop.
			for (int attempt = 0; attempt < 100; attempt++) {
				int available = serverConfig.available(0);
				if (available < 0) {
					throw new IOException();
				}
				if (available == 0) {
					break;
				}
				idleMillis = 0;
				// bytes still expected in inBuffer: 8 for a response header, 1 for a block marker
				int headerSize = 0;
				if (currentRequest != null) {
					if (currentRequest.blockOffset == 0) {
						headerSize = 1;
					}
				} else {
					headerSize = 8;
				}
				if (headerSize > 0) {
					// Reads only what the header still lacks, capped at what is available, so a
					// split header accumulates in inBuffer.
					int toRead = -inBuffer.position + headerSize;
					if (toRead > available) {
						toRead = available;
					}
					serverConfig.read((byte) 111, inBuffer.position, toRead, inBuffer.buffer);
					if (xorKey != 0) {
						for (int i = 0; i < toRead; i++) {
							inBuffer.buffer[inBuffer.position - -i] = (byte) ByteOps.xor(inBuffer.buffer[inBuffer.position + i], xorKey);
						}
					}
					inBuffer.position += toRead;
					if (headerSize <= inBuffer.position) {
						if (currentRequest == null) {
							inBuffer.position = 0;
							// Header layout: archive byte, file short, settings byte, length int;
							// settings 0x82 gives compression 2 with bit 7 set, so the normal sent
							// list is searched.
							int readUnsignedByte = inBuffer.readUnsignedByte();
							int readUnsignedShort = inBuffer.readUnsignedShort();
							int settings = inBuffer.readUnsignedByte();
							int readInt = inBuffer.readInt();
							int compression = settings & 127;
							boolean lowPriority = (settings & 128) != 0;
							long l = (long) readUnsignedShort + ((long) readUnsignedByte << 16);
							Object object = null;
							FileRequest match;
							if (!lowPriority) {
								for (match = (FileRequest) prioritySent.nextFirst((byte) 116); match != null; match = (FileRequest) prioritySent.previous(0)) {
									if (match.requestFile == l) {
										break;
									}
								}
							} else {
								for (match = (FileRequest) sent.nextFirst((byte) 124); match != null; match = (FileRequest) sent.previous(0)) {
									if (l == match.requestFile) {
										break;
									}
								}
							}
							// A response for no sent request drops the connection.
							if (match == null) {
								throw new IOException();
							}
							currentRequest = match;
							int headerLength;
							// The buffer holds compression byte and length (5 bytes), 4 more when
							// compressed, then length and padding: length 1000 uncompressed,
							// padding 0 allocates 1005, writes 5 here.
							if (compression != 0) {
								headerLength = 9;
							} else {
								headerLength = 5;
							}
							long dataSize = (long) currentRequest.padding + readInt + headerLength;
							// The sum is checked as a long so a negative or overflowing size fails
							// before allocating.
							if (readInt < 0 || dataSize < 0 || dataSize > Integer.MAX_VALUE) {
								throw new IOException();
							}
							currentRequest.data = new StreamBuffer(currentRequest.padding + readInt - -headerLength);
							currentRequest.data.writeByte(compression);
							currentRequest.data.writeInt(readInt);
							inBuffer.position = 0;
							// The 8 header bytes count against the first 512-byte block, leaving
							// it at most 504 data bytes.
							currentRequest.blockOffset = 8;
						} else {
							if (currentRequest.blockOffset != 0) {
								throw new IOException();
							}
							// ~b is 0 only for a marker of 0xFF, which continues the response; any
							// other marker abandons it.
							if (~inBuffer.buffer[0] != 0) {
								currentRequest = null;
							} else {
								currentRequest.blockOffset = 1;
								inBuffer.position = 0;
							}
						}
					}
				} else {
					// A chunk stops at the block end, at the data end before padding and at the
					// bytes available; blockOffset 500 reads at most 12.
					int dataEnd = currentRequest.data.buffer.length - currentRequest.padding;
					int chunk = -currentRequest.blockOffset + 512;
					if (-currentRequest.data.position + dataEnd < chunk) {
						chunk = -currentRequest.data.position + dataEnd;
					}
					if (chunk > available) {
						chunk = available;
					}
					serverConfig.read((byte) 125, currentRequest.data.position, chunk, currentRequest.data.buffer);
					if (xorKey != 0) {
						for (int i = 0; i < chunk; i++) {
							currentRequest.data.buffer[i + currentRequest.data.position] = (byte) ByteOps.xor(currentRequest.data.buffer[i + currentRequest.data.position], xorKey);
						}
					}
					currentRequest.data.position += chunk;
					currentRequest.blockOffset += chunk;
					// A full buffer completes the request; reaching 512 instead resets blockOffset
					// so the next pass reads a marker byte.
					if (currentRequest.data.position == dataEnd) {
						currentRequest.unlinkCacheable(-29226);
						currentRequest.awaiting = false;
						currentRequest = null;
					} else if (currentRequest.blockOffset == 512) {
						currentRequest.blockOffset = 0;
					}
				}
			}
			return true;
		} catch (IOException ioexception) {
			try {
				serverConfig.close(29241);
			} catch (Exception exception) {
				/* empty */
			}
			loadComplete++;
			serverConfig = null;
			statusCode = -2;
			// After a failure the result is true only when no request is left in any list.
			if (totalPendingCount(6) == 0 && pendingCount((byte) 105) == 0) {
				return true;
			}
			return false;
		}
	}

	/** This client's file-request worker (set up and kept connected by keepConnected). */
	static TileBoundsX worker = new TileBoundsX();
	private static Socket linkSocket;
	// 0 not connected, 1 handshake sent, 2 connected
	private static int linkState;
	private static long retryTime;

	/**
	 * Called every client cycle: opens the file-request connection to the game server (handshake
	 * opcode 15 with the revision, answered by 0), hands it to worker, and then lets the worker
	 * send requests and read the data and the archives prefetch; a lost connection is opened
	 * again after a pause.
	 */
	static final void keepConnected() {
		long now = SceneGridReset.getSyncedTime(0);
		try {
			// Once connected, each call runs one request cycle and one prefetch step; a lost
			// connection returns to state 0 for one second.
			if (linkState == 2) {
				if (worker.serverConfig != null) {
					worker.processRequests(100);
					OpcodeCache.prefetchStep();
				}
				if (worker.serverConfig == null) {
					linkState = 0;
					retryTime = now + 1000L;
				}
				return;
			}
			if (linkState == 0 && now < retryTime)
				return;
			if (linkState == 0) {
				linkSocket = new Socket();
				linkSocket.connect(new InetSocketAddress(ServerConfig.loginServer.host, ServerConfig.loginServer.port), 5000);
				linkSocket.setTcpNoDelay(true);
				int revision = RevisionHolder.revision;
				// Opcode 15, then the revision as four big-endian bytes.
				linkSocket.getOutputStream().write(new byte[] {15, (byte) (revision >> 24), (byte) (revision >> 16), (byte) (revision >> 8), (byte) revision});
				linkState = 1;
				// the answer is awaited for 30 seconds
				retryTime = now + 30000L;
			}
			InputStream in = linkSocket.getInputStream();
			// Polls without blocking; no reply by retryTime fails the attempt.
			if (in.available() <= 0) {
				if (now > retryTime)
					throw new IOException("file server did not answer");
				return;
			}
			// Only a 0 byte accepts the handshake.
			int reply = in.read();
			if (reply != 0)
				throw new IOException("file server answered " + reply);
			// -6849 keeps connect from clearing the static caches; prefetch starts off.
			worker.connect(false, GameUtils.openSocketStream(linkSocket, -2593, 5000), -6849);
			linkState = 2;
		} catch (IOException e) {
			try {
				if (linkSocket != null)
					linkSocket.close();
			} catch (IOException closeFailure) {
				/* empty */
			}
			linkSocket = null;
			linkState = 0;
			retryTime = now + 5000L;
		}
	}

	public TileBoundsX() {
		loadComplete = 0;
		statusCode = 0;
		// Eight bytes fit the longest thing read here, the response header.
		inBuffer = new StreamBuffer(8);
	}
}
