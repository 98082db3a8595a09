// Stand-in for the Microsoft VM's DirectDraw object (com.ms.directX): enumerates the modes of the JDK's
// default screen device and changes the display mode through it where full-screen is supported.
package com.ms.directX;

import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

public final class DirectDraw {
	private GraphicsDevice device;
	private DisplayMode original;

	public void initialize(Object guid) {
		device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		original = device.getDisplayMode();
	}

	/**
	 * Flags and filter are ignored, so every mode is reported, unlike DirectDraw, which reports
	 * only matching modes.
	 */
	public void enumDisplayModes(int flags, DDSurfaceDesc filter, Object context, IEnumModesCallback callback) {
		for (DisplayMode mode : device.getDisplayModes()) {
			DDSurfaceDesc desc = new DDSurfaceDesc();
			desc.width = mode.getWidth();
			desc.height = mode.getHeight();
			desc.rgbBitCount = mode.getBitDepth();
			desc.refreshRate = mode.getRefreshRate();
			callback.onMode(desc, null);
		}
	}

	public void setCooperativeLevel(Frame frame, int flags) {
		// 1 (full screen) with 16 (exclusive) takes the screen for the frame; 8 (normal) gives it back
		if ((flags & 17) == 17 && device.isFullScreenSupported())
			device.setFullScreenWindow(frame);
		else if ((flags & 8) != 0 && device.getFullScreenWindow() == frame)
			device.setFullScreenWindow(null);
	}

	public void setDisplayMode(int width, int height, int bitDepth, int refreshRate, int flags) {
		if (device.isDisplayChangeSupported())
			device.setDisplayMode(new DisplayMode(width, height, bitDepth, refreshRate));
	}

	public void restoreDisplayMode() {
		if (device.isDisplayChangeSupported() && original != null)
			device.setDisplayMode(original);
	}
}
