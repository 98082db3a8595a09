/*
 * Fetches a news list over HTTP and parses it on a background thread into MapDataLoader entries,
 * plus static helpers for forced-movement interpolation and for decoding reflection check
 * requests. isReady is polled repeatedly: the first call opens the request, and once the request
 * reports state 1 it starts a thread running run, which fills loaders and then sets the volatile
 * ready flag. getItem reads loaders only after that. Each method bumps its own static call
 * counter.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

final class NewsLoader implements Runnable {
	private AsyncRequest request;
	private Thread thread;
	private MapDataLoader[] loaders;
	static int getEntryCount;
	static int runCount;
	static int smoothMoveCount;
	static int isReadyCount;
	static int decodeCount;
	private volatile boolean ready;

	@Override
	public final void run() {
		runCount++;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader((DataInputStream) request.result));
			String line = reader.readLine();
			StringList stringList = ListFactory.createStringList((byte) 37);
			while (line != null) {
				stringList.add(line, (byte) 114);
				line = reader.readLine();
			}
			// An argument above 61 makes toArray return every collected line.
			String[] parts = stringList.toArray(66);
			// entries come in groups of three strings; a malformed file leaves no entries but is done
			if (parts.length % 3 != 0) {
				ready = true;
				return;
			}
			// Six lines give two loaders, built from parts 0–2 and 3–5.
			loaders = new MapDataLoader[parts.length / 3];
			for (int i = 0; parts.length > i; i += 3)
				loaders[i / 3] = new MapDataLoader(parts[i], parts[1 + i], parts[i + 2]);
		} catch (IOException ioexception) {
			/* empty */
		}
		// An IOException also ends here, so ready becomes true with loaders possibly still null,
		// and getItem then returns null.
		ready = true;
	}

	final boolean isReady(byte b) {
		isReadyCount++;
		if (ready)
			return true;
		if (request == null) {
			try {
				// A non-live environment uses 7000 plus the server's port offset, so offset 3
				// gives port 7003; the live environment uses port 80.
				int port = (ClientEnvironment.current != FrameLauncher.liveEnvironment) ? 7000 - -ServerConfig.activeServer.portOffset : 80;
				request = ClientHolder.clientInfo.openUrl((byte) 91, new URL(new StringBuilder().append("http://").append(ServerConfig.activeServer.host).append(":")
						.append(port).append("/news.ws?game=").append(ImageCache.cacheEntry.id).toString()));
			} catch (MalformedURLException malformedurlexception) {
				// A malformed URL reports ready so polling stops instead of retrying.
				return true;
			}
		}
		// State 2 counts as finished and returns true; any state other than 1 or 2 returns false
		// and waits.
		if (request != null && request.state != 2) {
			if (b != 79)
				ready = true;
			if (request.state == 1) {
				if (thread == null) {
					thread = new Thread(this);
					thread.start();
				}
				// Stays false until run finishes unless the flag was forced just above.
				return ready;
			}
			return false;
		}
		return true;
	}

	/**
	 * Moves the mobile a share of the remaining distance each cycle: divisor is the cycles left
	 * until forceMoveStartCycle, so 4 cycles left and 400 units away moves 100. Integer division
	 * throws when no cycles remain. Targets are tile centres, tile times 512 plus scale times 256.
	 */
	static final void smoothMove(byte mode, Mobile sub) {
		smoothMoveCount++;
		int divisor = sub.forceMoveStartCycle + -GameClock.defaultCounter;
		int targetX = (sub.forceMoveStartX * 512 + 256 * sub.getScale(-25747));
		int targetY = (sub.forceMoveStartY * 512 - -(sub.getScale(mode ^ 0x64e4) * 256));
		sub.worldZ += (targetY + -sub.worldZ) / divisor;
		sub.worldX += (-sub.worldX + targetX) / divisor;
		sub.stepCounter = 0;
		if (sub.forceMoveDirection == 0)
			sub.setHeadingTarget(0, 8192);
		// Directions 1 to 3 turn the heading only in mode -119; there, mode + 119 passes 0.
		if (mode == -119) {
			if (sub.forceMoveDirection == 1)
				sub.setHeadingTarget(0, 12288);
			if (sub.forceMoveDirection == 2)
				sub.setHeadingTarget(0, 0);
			if (sub.forceMoveDirection == 3)
				sub.setHeadingTarget(mode + 119, 4096);
		}
	}

	/**
	 * Returns null before parsing finishes or for an index outside loaders.
	 */
	final MapDataLoader getItem(int i, byte b) {
		getEntryCount++;
		if (loaders == null || i < 0 || loaders.length <= i)
			return null;
		if (b != -80)
			thread = null;
		return loaders[i];
	}

	/**
	 * Only marker -38 reads past the count byte. Each entry's type picks a field request (0–2,
	 * with type 1 also reading an int) or a method request (3–4, reading parameter type names, and
	 * for type 3 length-prefixed byte arrays). A failing entry records an error code from -1 to -5
	 * by exception kind, and the loop moves to the next index.
	 */
	static final void decodeHooks(ClientInfo info, int i, byte marker, StreamBuffer stream) {
		decodeCount++;
		ReflectionCheck check = new ReflectionCheck();
		check.count = stream.readUnsignedByte();
		if (marker == -38) {
			check.id = stream.readInt();
			check.errors = new int[check.count];
			check.methodRequests = new AsyncRequest[check.count];
			check.methodArguments = new byte[check.count][][];
			check.types = new int[check.count];
			check.fieldRequests = new AsyncRequest[check.count];
			check.fieldValues = new int[check.count];
			for (int index = 0; check.count > index; index++) {
				try {
					int type = stream.readUnsignedByte();
					if (type == 0 || type == 1 || type == 2) {
						String className = stream.readString();
						String methodName = stream.readString();
						int parameterCount = 0;
						if (type == 1)
							parameterCount = stream.readInt();
						check.types[index] = type;
						check.fieldValues[index] = parameterCount;
						check.fieldRequests[index] = info.requestField(ClientUtils.classForName(className, (byte) 120), (byte) 103, methodName);
					} else if (type == 3 || type == 4) {
						String className = stream.readString();
						String methodName = stream.readString();
						int parameterCount = stream.readUnsignedByte();
						String[] parameterTypes = new String[parameterCount];
						for (int j = 0; j < parameterCount; j++)
							parameterTypes[j] = stream.readString();
						byte[][] byteData = new byte[parameterCount][];
						if (type == 3) {
							for (int j = 0; parameterCount > j; j++) {
								int length = stream.readInt();
								byteData[j] = new byte[length];
								stream.read(8, 0, length, byteData[j]);
							}
						}
						check.types[index] = type;
						Class[] classTypes = new Class[parameterCount];
						for (int j = 0; parameterCount > j; j++)
							classTypes[j] = ClientUtils.classForName(parameterTypes[j], (byte) 8);
						check.methodRequests[index] = info.requestMethod(methodName, classTypes, ClientUtils.classForName(className, (byte) 61), (byte) -84);
						check.methodArguments[index] = byteData;
					}
				} catch (ClassNotFoundException classnotfoundexception) {
					check.errors[index] = -1;
				} catch (SecurityException securityexception) {
					check.errors[index] = -2;
				} catch (NullPointerException nullpointerexception) {
					check.errors[index] = -3;
				} catch (Exception exception) {
					check.errors[index] = -4;
				} catch (Throwable throwable) {
					check.errors[index] = -5;
				}
			}
			// The finished check is queued whether or not its entries succeeded.
			ReflectionCheckQueue.pending.addLast(check, 31316);
		}
	}

	public NewsLoader() {
		/* empty */
	}
}
