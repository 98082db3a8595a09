import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.DataInputStream;
import java.io.File;
import java.net.URI;
import java.net.URL;

/**
 * Host services of the client: files beside the cache, URLs, the desktop browser, full-screen
 * display modes and reflection look-ups. Each request is carried out at once; its state is 1 on
 * success (result set) or 2 on failure.
 */
final class ClientInfo {
	/**
	 * Lower-cased so that checks need not mind case; a missing property gives "" rather than null.
	 */
	static String osName = lower(System.getProperty("os.name"));
	static String osArch = lower(System.getProperty("os.arch"));
	static String clientVersionA = System.getProperty("java.vendor");
	static String clientVersionB = System.getProperty("java.version");
	boolean trusted = true;
	boolean restricted;
	/**
	 * Headless or without desktop support, requestUrl always fails before touching Desktop.
	 */
	boolean canLaunchBrowser = !GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported();
	private FullScreenManager fullScreen;

	private static String lower(String s) {
		return s == null ? "" : s.toLowerCase();
	}

	private static AsyncRequest done(Object result) {
		AsyncRequest request = new AsyncRequest();
		request.result = result;
		request.state = 1;
		return request;
	}

	private static AsyncRequest failed() {
		AsyncRequest request = new AsyncRequest();
		request.state = 2;
		return request;
	}

	/** The full-screen device, found on first use; null where no screen can go full screen. */
	private FullScreenManager fullScreen() {
		// A failed look-up leaves the field null, so it is tried again on every call.
		if (fullScreen == null) {
			try {
				fullScreen = new FullScreenManager();
			} catch (Exception none) {
			}
		}
		return fullScreen;
	}

	/** Opens the preferences file "preferences" + name + ".dat" in the cache folder. */
	final AsyncRequest requestFile(boolean write, int guard, String name) {
		try {
			// Any exception while opening becomes a failed request (state 2); nothing is thrown to
			// the caller.
			return done(new DiskStore(new File(IndexOpener.cacheFolder(), "preferences" + name + ".dat"), "rw", 10000L));
		} catch (Exception e) {
			return failed();
		}
	}

	/** Opens a stream from url; the result is a DataInputStream. */
	final AsyncRequest openUrl(byte guard, URL url) {
		try {
			return done(new DataInputStream(url.openStream()));
		} catch (Exception e) {
			return failed();
		}
	}

	/** Opens url in the desktop's browser. */
	final AsyncRequest requestUrl(byte guard, String url) {
		try {
			// Checked first, because browse throws UnsupportedOperationException where BROWSE is
			// not supported.
			if (!canLaunchBrowser || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				return failed();
			// A malformed url makes new URI throw URISyntaxException, which also gives a failed
			// request.
			Desktop.getDesktop().browse(new URI(url));
			return done(null);
		} catch (Exception e) {
			return failed();
		}
	}

	/** Whether the screen can go full screen. */
	final boolean isAvailable(int guard) {
		return fullScreen() != null;
	}

	/** Whether display modes can be listed. */
	final boolean isLoaded(int guard) {
		return !GraphicsEnvironment.isHeadless();
	}

	/** The display modes as int[] of (width, height, bit depth, refresh rate) groups. */
	final AsyncRequest requestData(int guard) {
		try {
			// Without a full-screen device, fullScreen() is null and the NullPointerException
			// gives a failed request.
			return done(fullScreen().getDisplayModeArray());
		} catch (Exception e) {
			return failed();
		}
	}

	/** Goes full screen in a new undecorated frame at the given mode; the result is the frame. */
	final AsyncRequest request(int height, byte guard, int bitDepth, int refreshRate, int width) {
		// Declared outside the try so that a failed request still carries the frame; it stays null
		// only if the Frame constructor threw.
		Frame frame = null;
		try {
			frame = new Frame("Full Screen");
			frame.setResizable(false);
			fullScreen().setDisplayMode(frame, width, height, bitDepth, refreshRate);
			return done(frame);
		} catch (Exception e) {
			AsyncRequest request = failed();
			request.result = frame;
			return request;
		}
	}

	/** Leaves full screen (restoring the saved display mode) for the frame. */
	final AsyncRequest launch(Frame frame, int guard) {
		try {
			// This also fails (state 2) when no full-screen device was found.
			fullScreen().restoreDisplayMode();
			return done(frame);
		} catch (Exception e) {
			return failed();
		}
	}

	/**
	 * Only fields that type itself declares are found, not inherited ones; any Throwable, linkage
	 * errors included, gives state 2.
	 */
	final AsyncRequest requestField(Class type, byte guard, String name) {
		try {
			return done(type.getDeclaredField(name));
		} catch (Throwable t) {
			return failed();
		}
	}

	/**
	 * The parameter types must match the declared method exactly; inherited methods are not found.
	 */
	final AsyncRequest requestMethod(String name, Class[] parameters, Class type, byte guard) {
		try {
			return done(type.getDeclaredMethod(name, parameters));
		} catch (Throwable t) {
			return failed();
		}
	}
}
