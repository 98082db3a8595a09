import java.awt.Desktop;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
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
	static String osName = lower(System.getProperty("os.name"));
	static String osArch = lower(System.getProperty("os.arch"));
	static String clientVersionA = System.getProperty("java.vendor");
	static String clientVersionB = System.getProperty("java.version");
	boolean trusted = true;
	boolean restricted;
	boolean canLaunchBrowser = !GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported();
	private DisplayMode savedMode;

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

	private static GraphicsDevice screen() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	}

	/** Opens the preferences file "preferences" + name + ".dat" in the cache folder. */
	final AsyncRequest requestFile(boolean write, int guard, String name) {
		try {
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
			if (!canLaunchBrowser || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				return failed();
			Desktop.getDesktop().browse(new URI(url));
			return done(null);
		} catch (Exception e) {
			return failed();
		}
	}

	/** Whether the screen can go full screen. */
	final boolean isAvailable(int guard) {
		return !GraphicsEnvironment.isHeadless() && screen().isFullScreenSupported();
	}

	/** Whether display modes can be listed. */
	final boolean isLoaded(int guard) {
		return !GraphicsEnvironment.isHeadless();
	}

	/** The display modes as int[] of (width, height, bit depth, refresh rate) groups. */
	final AsyncRequest requestData(int guard) {
		try {
			DisplayMode[] modes = screen().getDisplayModes();
			int[] data = new int[modes.length << 2];
			for (int i = 0; i < modes.length; i++) {
				data[i << 2] = modes[i].getWidth();
				data[(i << 2) + 1] = modes[i].getHeight();
				data[(i << 2) + 2] = modes[i].getBitDepth();
				data[(i << 2) + 3] = modes[i].getRefreshRate();
			}
			return done(data);
		} catch (Exception e) {
			return failed();
		}
	}

	/** Goes full screen in a new undecorated frame at the given mode; the result is the frame. */
	final AsyncRequest request(int height, byte guard, int bitDepth, int refreshRate, int width) {
		Frame frame = null;
		try {
			GraphicsDevice device = screen();
			frame = new Frame("Full Screen");
			frame.setResizable(false);
			frame.setUndecorated(true);
			device.setFullScreenWindow(frame);
			if (savedMode == null)
				savedMode = device.getDisplayMode();
			if (device.isDisplayChangeSupported())
				device.setDisplayMode(new DisplayMode(width, height, bitDepth, refreshRate));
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
			GraphicsDevice device = screen();
			if (savedMode != null && device.isDisplayChangeSupported()) {
				device.setDisplayMode(savedMode);
				savedMode = null;
			}
			if (device.getFullScreenWindow() == frame)
				device.setFullScreenWindow(null);
			return done(frame);
		} catch (Exception e) {
			return failed();
		}
	}

	final AsyncRequest requestField(Class type, byte guard, String name) {
		try {
			return done(type.getDeclaredField(name));
		} catch (Throwable t) {
			return failed();
		}
	}

	final AsyncRequest requestMethod(String name, Class[] parameters, Class type, byte guard) {
		try {
			return done(type.getDeclaredMethod(name, parameters));
		} catch (Throwable t) {
			return failed();
		}
	}
}
