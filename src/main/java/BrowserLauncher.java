/*
 * Opens an address in the browser by one of four routes and maps a library base name to its
 * platform file name, alongside small character and flag tests. For modes 1 to 3, launchUrl
 * resolves the address against the applet's code base and returns a new AsyncRequest whose state
 * is 1 on success and 2 when the call throws. Mode 0 passes the request to ClientInfo.requestUrl.
 * Each instance pairs a handle with the HandleOwner that takes it back when the object is
 * collected.
 */
import java.net.URL;

final class BrowserLauncher {
	static int checkCount;
	static LaunchConfig launchConfig = new LaunchConfig(14, 0, 4, 1);
	static int[] valueArray = { 48, 56, 64, 72 };
	private HandleOwner owner;
	int handle;
	static int unusedZero = 0;
	static int letterCheckCount;
	static int finalizeCount;
	static int platformNameCount;
	static int openUrlCount;

	@Override
	protected final void finalize() throws Throwable {
		finalizeCount++;
		// Hands the handle back to its owner when this object is garbage collected.
		owner.release(handle, -111);
		super.finalize();
	}

	static final boolean isLetter(int guard, char c) {
		if (guard != -123)
			valueArray = null;
		letterCheckCount++;
		// Only unaccented ASCII letters pass, so 'é' and '1' both give false.
		if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
			return true;
		return false;
	}

	static final String getNativeLibraryName(boolean probe, String s) {
		if (probe)
			isAllowedInput(-80, 121, 61);
		platformNameCount++;
		if (ClientInfo.osName.startsWith("win"))
			return s + ".dll";
		// The prefix tests are case sensitive. For base name "foo" the result is "foo.dll",
		// "libfoo.so" or "libfoo.jnilib", and null on any other OS.
		if (!ClientInfo.osName.startsWith("linux")) {
			if (ClientInfo.osName.startsWith("mac"))
				return "lib" + s + ".jnilib";
			return null;
		}
		return "lib" + s + ".so";
	}

	// Mode 0 goes through the client, 1 through a page script, 2 opens a new window, 3 replaces the page.
	static final AsyncRequest launchUrl(String s, int guard, int mode, ClientInfo clientInfo) {
		if (guard <= 125)
			launchConfig = null;
		openUrlCount++;
		if (mode == 0)
			return clientInfo.requestUrl((byte) 78, s);
		if (mode == 1) {
			// Any Throwable here, including a malformed URL, yields state 2.
			try {
				AppletCall.invokeWithArgs(AppletHolder.applet, "openjs", (byte) 127,
						new Object[] { new URL(AppletHolder.applet.getCodeBase(), s).toString() });
				AsyncRequest request = new AsyncRequest();
				request.state = 1;
				return request;
			} catch (Throwable t) {
				AsyncRequest request = new AsyncRequest();
				request.state = 2;
				return request;
			}
		}
		if (mode == 2) {
			try {
				AppletHolder.applet.getAppletContext()
						.showDocument(new URL(AppletHolder.applet.getCodeBase(), s), "_blank");
				AsyncRequest request = new AsyncRequest();
				request.state = 1;
				return request;
			} catch (Exception exception) {
				AsyncRequest request = new AsyncRequest();
				request.state = 2;
				return request;
			}
		}
		if (mode == 3) {
			try {
				// A failed "loggedout" call is ignored, so the page is still replaced.
				AppletCall.invoke(AppletHolder.applet, 10049, "loggedout");
			} catch (Throwable t) {
			}
			try {
				AppletHolder.applet.getAppletContext()
						.showDocument(new URL(AppletHolder.applet.getCodeBase(), s), "_top");
				AsyncRequest request = new AsyncRequest();
				request.state = 1;
				return request;
			} catch (Exception exception) {
				AsyncRequest request = new AsyncRequest();
				request.state = 2;
				return request;
			}
		}
		throw new IllegalArgumentException();
	}

	static final boolean isAllowedInput(int mode, int value, int seed) {
		int remainder = 59 % ((-23 - seed) / 53);
		checkCount++;
		// The | does not short-circuit, so checkFlag runs even when a bit of 0x70000 is set. If
		// neither test passes, matchesOffsetFlags decides.
		if (EasingCurve.checkFlag(123, value, mode) | (value & 0x70000) != 0)
			return true;
		if (BaseOffset.matchesOffsetFlags(value, (byte) 116, mode))
			return true;
		return false;
	}

	public static void clearStatics(int guard) {
		valueArray = null;
		launchConfig = null;
		if (guard != -4)
			valueArray = null;
	}

	BrowserLauncher(HandleOwner owner, int unused, int handle) {
		this.handle = handle;
		this.owner = owner;
	}

}
