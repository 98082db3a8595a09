/*
 * Obtains an AWT Frame through a ClientInfo request. It can first pick the widest matching size
 * from the rectangles that GlIndexBuffer reads, then waits until the request leaves state 0.
 * releaseStatics clears the other statics only for tokens of 2 or more.
 */
import java.awt.Frame;

final class FrameLauncher {
	static NamedEntry[] entries = new NamedEntry[0];
	static DisplayModeFlags liveEnvironment = new DisplayModeFlags("LIVE", 0);
	static int acquireFrameCalls;
	static NodeEntry[] subArray = new NodeEntry[0];
	static int pendingState = 0;
	static DisplayModeFlags displayModeFlags;
	static OutgoingPacket outgoingOpcode = new OutgoingPacket(43, 7);
	static int resetCalls;
	static int pendingCount;

	public static void releaseStatics(byte token) {
		if (token >= 2) {
			outgoingOpcode = null;
			displayModeFlags = null;
			subArray = null;
		}
	}

	static final void resetDisplay(byte mode) {
		if (mode != -5) {
			pendingState = 93;
		}
		DisplayRefresh.reset(0);
		resetCalls++;
	}

	/**
	 * Returns null when info is unavailable, when no rectangle matches, when the result is null,
	 * or when the request ends in state 2.
	 */
	static final Frame acquireFrame(int filter, ClientInfo info, int expected, int group, int type, int limit) {
		acquireFrameCalls++;
		if (!info.isAvailable(0)) {
			return null;
		}
		// The scan runs only when expected equals ~limit, for example expected -1 with limit 0. It
		// keeps the widest rectangle matching group and type, where filter 0 matches any height,
		// and sends that width as limit.
		if (expected == ~limit) {
			StatusIndex[] statuses = GlIndexBuffer.readRects((byte) -21, info);
			if (statuses == null) {
				return null;
			}
			boolean found = false;
			for (int k = 0; statuses.length > k; k++) {
				if (group == statuses[k].x && statuses[k].y == type && (filter == 0 || filter == statuses[k].height) && (!found || limit < statuses[k].width)) {
					found = true;
					limit = statuses[k].width;
				}
			}
			if (!found) {
				return null;
			}
		}
		AsyncRequest request = info.request(type, (byte) -127, limit, filter, group);
		// Polls through ItemDefinition.sleep with 10L until the request's state changes from 0.
		while (request.state == 0) {
			ItemDefinition.sleep(-1, 10L);
		}
		Frame frame = (Frame) request.result;
		if (frame == null) {
			return null;
		}
		if (request.state == 2) {
			// For expected -1, the third argument is 56.
			ConfigCache.runUntilDone(info, frame, expected ^ 0xFFFFFFC7);
			return null;
		}
		return frame;
	}
}
