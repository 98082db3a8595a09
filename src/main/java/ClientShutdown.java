/*
 * Ends the process while guarding against a shutdown that hangs. Both entry points first start a
 * watchdog thread that halts the JVM 1500 ms later. exitProcess then disposes every AWT frame and
 * calls System.exit, falling back to Runtime.halt if that throws. A repeated exitProcess call, or
 * a watchdog that cannot start, halts at once. exitProcessFromWindow hands exitProcess to a new
 * thread, or runs it on the current thread if that thread cannot start.
 */
import java.awt.Frame;

final class ClientShutdown {
	private static final long FORCED_HALT_DELAY_MILLIS = 1500L;
	private static volatile boolean exiting = false;
	private static volatile boolean haltScheduled = false;

	private ClientShutdown() {
	}

	static void exitProcess() {
		// The watchdog starts before anything else, so even a System.exit that blocks ends the
		// process within 1500 ms.
		if (!scheduleForcedHalt()) {
			haltImmediately("shutdown watchdog unavailable");
		}
		ClientDebugLog.startup("shutdown requested");

		if (exiting) {
			haltImmediately("shutdown requested again while already exiting");
			return;
		}
		exiting = true;

		disposeFrames();

		try {
			System.exit(0);
		} catch (Throwable t) {
			ClientDebugLog.error("System.exit failed; halting process", t);
			Runtime.getRuntime().halt(0);
		}
	}

	static void exitProcessFromWindow() {
		if (!scheduleForcedHalt()) {
			haltImmediately("window close watchdog unavailable");
		}

		try {
			// The caller's thread returns right away while this thread performs the shutdown.
			Thread shutdownThread = new Thread(new Runnable() {
				@Override
				public void run() {
					exitProcess();
				}
			}, "Buried614 window close shutdown");
			shutdownThread.setDaemon(false);
			shutdownThread.start();
		} catch (Throwable t) {
			ClientDebugLog.error("Could not start window close shutdown thread; exiting on current thread", t);
			exitProcess();
		}
	}

	/**
	 * Synchronized so concurrent callers start at most one watchdog; later calls just report true.
	 */
	private static synchronized boolean scheduleForcedHalt() {
		if (haltScheduled) {
			return true;
		}

		try {
			Thread watchdog = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(FORCED_HALT_DELAY_MILLIS);
					} catch (InterruptedException ignored) {
					}
					Runtime.getRuntime().halt(0);
				}
			}, "Buried614 forced shutdown");
			watchdog.setDaemon(false);
			watchdog.start();
			haltScheduled = true;
			return true;
		} catch (Throwable t) {
			haltScheduled = false;
			ClientDebugLog.error("Could not start forced shutdown watchdog", t);
			return false;
		}
	}

	private static void haltImmediately(String reason) {
		try {
			System.err.println("Buried614 forced shutdown: " + reason);
		} catch (Throwable ignored) {
		}
		Runtime.getRuntime().halt(0);
	}

	private static void disposeFrames() {
		try {
			Frame[] frames = Frame.getFrames();
			for (int i = 0; i < frames.length; i++) {
				try {
					frames[i].dispose();
				} catch (Throwable ignored) {
				}
			}
		} catch (Throwable ignored) {
		}
	}
}
