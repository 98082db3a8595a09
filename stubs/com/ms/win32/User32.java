// Stand-in for the Microsoft VM's user32 binding (com.ms.win32): window styles are kept per handle,
// as there are no native windows to change here.
package com.ms.win32;

import java.util.HashMap;
import java.util.Map;

public final class User32 {
	private static final Map<Long, Integer> windowLongs = new HashMap<>();

	private User32() {
	}

	/** Sets a window long (style -16, extended style -20) and returns the previous value. */
	public static synchronized int SetWindowLong(int hwnd, int index, int value) {
		Integer previous = windowLongs.put((long) hwnd << 32 | (index & 0xffffffffL), value);
		return previous == null ? 0 : previous;
	}
}
