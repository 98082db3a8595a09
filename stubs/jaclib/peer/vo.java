// Stand-in for jaclib's peer context: tracks the native peers (devices, lights, buffers) created through it.
package jaclib.peer;

import java.util.ArrayList;
import java.util.List;

public final class vo {
	private final List<Object> peers = new ArrayList<>();
	private int pendingReleases;

	public synchronized void add(Object peer) {
		peers.add(peer);
	}

	/** Flushes the peers whose release is pending. */
	public synchronized void a(byte b) {
		pendingReleases = 0;
	}

	/** Releases every peer of this context. */
	public synchronized void a(int i) {
		pendingReleases += peers.size();
		peers.clear();
	}
}
