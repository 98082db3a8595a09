/*
 * Uses DirectDraw through the com.ms bindings to list the display modes and to switch a frame into
 * or out of a fullscreen mode. enumerate walks the modes twice. In the first pass no array is set,
 * so onMode only counts four ints per mode; the second pass fills an array of that size with
 * width, height, bit depth and refresh rate. applyMode sets window styles, the cooperative level
 * and the mode for a frame, and restore goes back to the desktop mode.
 */
import com.ms.awt.WComponentPeer;
import com.ms.com.IUnknown;
import com.ms.directX.DDSurfaceDesc;
import com.ms.directX.DirectDraw;
import com.ms.directX.IEnumModesCallback;
import com.ms.win32.User32;

import java.awt.Frame;

final class DisplayModeEnumerator implements IEnumModesCallback {
    private static int modeIndex;
    private static int[] modes;
    private DirectDraw directDraw;

    final void applyMode(int width, Frame frame, int refreshRate, int check,
                         int bitDepth, int height) {
        frame.setVisible(true);
        WComponentPeer peer = WComponentPeer.of(frame); // Component.getPeer() is gone from the JDK
        int hwnd = peer.getHwnd();
        // Borderless popup style and topmost extended style.
        User32.SetWindowLong(hwnd, -16, Integer.MIN_VALUE);
        User32.SetWindowLong(hwnd, -20, 8);
        directDraw.setCooperativeLevel(frame, 17);
        directDraw.setDisplayMode(width, height, bitDepth, refreshRate, 0);
        // The frame is given the new mode's size at the origin, so it covers the whole screen.
        frame.setBounds(0, 0, width, height);
        frame.toFront();
        frame.requestFocus();
        if (check != 21582)
            enumerate(true);
    }

    /**
     * The display mode is restored while the level set by applyMode is still held, and only then
     * is the cooperative level changed.
     */
    final void restore(Frame frame, int check) {
        directDraw.restoreDisplayMode();
        if (check != -27740)
            applyMode(56, null, -93, 108, -93, -21);
        directDraw.setCooperativeLevel(frame, 8);
    }

    // Stores width, height, bit depth and refresh rate of each mode, or only counts them when no array is set.
    public final void onMode(DDSurfaceDesc desc, IUnknown unknown) {
        if (DisplayModeEnumerator.modes != null) {
            DisplayModeEnumerator.modes[DisplayModeEnumerator.modeIndex++] = desc.width;
            DisplayModeEnumerator.modes[DisplayModeEnumerator.modeIndex++] = desc.height;
            DisplayModeEnumerator.modes[DisplayModeEnumerator.modeIndex++] = desc.rgbBitCount;
            DisplayModeEnumerator.modes[DisplayModeEnumerator.modeIndex++] = desc.refreshRate;
        } else
            DisplayModeEnumerator.modeIndex += 4;
    }

    public DisplayModeEnumerator() {
        directDraw = new DirectDraw();
        directDraw.initialize(null);
    }

    /**
     * The static index and array are reset afterwards, so one call's count does not carry into the
     * next. The result holds four ints per mode, for example 12 ints for three modes.
     */
    final int[] enumerate(boolean bool) {
        directDraw.enumDisplayModes(0, null, null, this);
        DisplayModeEnumerator.modes = new int[DisplayModeEnumerator.modeIndex];
        DisplayModeEnumerator.modeIndex = 0;
        directDraw.enumDisplayModes(0, null, null, this);
        int[] modes = DisplayModeEnumerator.modes;
        DisplayModeEnumerator.modes = null;
        DisplayModeEnumerator.modeIndex = 0;
        if (bool)
            onMode(null, null);
        return modes;
    }
}
