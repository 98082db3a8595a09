/*
 * Puts a Frame into exclusive full-screen mode and lists, changes or restores the display mode of
 * a device that supports this. The constructor takes the default screen device, or else the first
 * other device that supports full screen, and throws if none does. setDisplayMode saves the
 * current mode before switching, so that restoreDisplayMode can put it back and then leave full
 * screen by passing a null window.
 */
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

public final class FullScreenManager {
	private DisplayMode displayMode;
	private GraphicsDevice graphicsDevice;

	public FullScreenManager() throws Exception {
		GraphicsEnvironment graphicsenvironment = (GraphicsEnvironment.
				getLocalGraphicsEnvironment());
		graphicsDevice = graphicsenvironment.getDefaultScreenDevice();
		if (!graphicsDevice.isFullScreenSupported()) {
			GraphicsDevice[] graphicsdevices = (graphicsenvironment
					.getScreenDevices());
			for (int i = 0; graphicsdevices.length > i; i++) {
				GraphicsDevice graphicsdevice = graphicsdevices[i];
				if (null != graphicsdevice
						&& graphicsdevice.isFullScreenSupported()) {
					graphicsDevice = graphicsdevice;
					return;
				}
			}
			throw new Exception();
		}
	}

	private final void enterFullScreen(int i, Frame frame) {
		Class class_ = null;
		// Both callers pass -919766526; any other value nulls graphicsDevice.
		if (i != -919766526) {
			graphicsDevice = null;
		}
		boolean bool = false;
		// Reads the private "valid" flag of the Win32 device class through reflection. If the flag
		// is true, it is set false around setFullScreenWindow and set true again afterwards, even
		// when that call throws. If the class or field can't be reached, the error is swallowed
		// and nothing is restored.
		try {
			class_ = Class.forName("sun.awt.Win32GraphicsDevice");
			java.lang.reflect.Field field = (class_.getDeclaredField("valid"));
			field.setAccessible(true);
			if (((Boolean) field.get(graphicsDevice)).booleanValue()) {
				field.set(graphicsDevice, Boolean.FALSE);
				bool = true;
			}
		} catch (Throwable throwable) {
		}
		try {
			graphicsDevice.setFullScreenWindow(frame);
		} catch (Throwable throwable) {
			if (bool) {
				try {
					class_ = Class.forName("sun.awt.Win32GraphicsDevice");
					java.lang.reflect.Field field = (class_
							.getDeclaredField("valid"));
					field.set(graphicsDevice, Boolean.TRUE);
				} catch (Throwable nestedThrowable) {
				}
			}
		}
		if (bool) {
			try {
				class_ = Class.forName("sun.awt.Win32GraphicsDevice");
				java.lang.reflect.Field field = (class_.getDeclaredField("valid"));
				field.set(graphicsDevice, Boolean.TRUE);
			} catch (Throwable throwable) {
			}
		}
	}

	public final int[] getDisplayModeArray() {
		DisplayMode[] displaymodes = graphicsDevice.getDisplayModes();
		// Packs four ints per mode: width, height, bit depth and refresh rate. For example, mode 2
		// fills entries 8 to 11.
		int[] is = new int[displaymodes.length << 2];
		for (int i = 0; displaymodes.length > i; i++) {
			is[i << 2] = displaymodes[i].getWidth();
			is[1 + (i << 2)] = displaymodes[i].getHeight();
			is[2 + (i << 2)] = displaymodes[i].getBitDepth();
			is[3 + (i << 2)] = displaymodes[i].getRefreshRate();
		}
		return is;
	}

	public final void setDisplayMode(Frame frame, int width, int height, int bitDepth, int refreshRate) {
		displayMode = graphicsDevice.getDisplayMode();
		// Throws before the frame is touched if the device reports no current mode.
		if (null == displayMode) {
			throw new NullPointerException();
		}
		frame.setUndecorated(true);
		frame.enableInputMethods(false);
		enterFullScreen(-919766526, frame);
		// A rate of 0 means "choose": the first mode matching size and depth is taken, and later
		// matches win only if their rate is closer to the current one. With a current rate of 60
		// and candidates 75, 59, 60 this ends on 60; with no match the current rate is kept.
		if (refreshRate == 0) {
			int currentRate = displayMode.getRefreshRate();
			DisplayMode[] displaymodes = graphicsDevice.getDisplayModes();
			boolean bool = false;
			for (int i = 0; displaymodes.length > i; i++) {
				if (width == displaymodes[i].getWidth() && (displaymodes[i].getHeight() == height) && displaymodes[i].getBitDepth() == bitDepth) {
					int modeRate = displaymodes[i].getRefreshRate();
					if (bool == false || (Math.abs(modeRate + -currentRate) < (Math.abs(refreshRate - currentRate)))) {
						bool = true;
						refreshRate = modeRate;
					}
				}
			}
			if (!bool) {
				refreshRate = currentRate;
			}
		}
		graphicsDevice.setDisplayMode(new DisplayMode(width, height, bitDepth, refreshRate));
	}

	public final void restoreDisplayMode() {
		if (null != displayMode) {
			graphicsDevice.setDisplayMode(displayMode);
			// On a mismatch this throws before leaving full screen and keeps the saved mode.
			if (!graphicsDevice.getDisplayMode().equals(displayMode)) {
				throw new RuntimeException("Did not return to correct resolution!");
			}
			displayMode = null;
		}
		enterFullScreen(-919766526, null);
	}
}
