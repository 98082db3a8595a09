import java.io.IOException;
import java.net.InetAddress;

/** Measures the round trip to a host off the game thread (the ping shown and reported). */
final class LookupServices {
	static LookupServices service = new LookupServices();

	/** A lookup in progress: result is -1 until the round trip in ms (at most 1000) is known. */
	static final class Lookup {
		volatile int result = -1;
	}

	final Lookup request(final String host, byte unused) {
		final Lookup lookup = new Lookup();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				try {
					// The reachability answer is ignored: reachable or not, the elapsed time up to
					// the timeout is the result.
					InetAddress.getByName(host).isReachable(1000);
				} catch (IOException unreachable) {
				}
				// The volatile write hands the result to the game thread.
				lookup.result = (int) Math.min(1000L, System.currentTimeMillis() - start);
			}
		}, "lookup " + host);
		// A daemon thread, so a pending lookup never keeps the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return lookup;
	}
}
