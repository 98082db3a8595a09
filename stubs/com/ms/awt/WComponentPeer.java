// Stand-in for the Microsoft VM's Windows component peer (com.ms.awt): gives a component a window handle.
package com.ms.awt;

import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;

public final class WComponentPeer {
	private static final Map<Component, WComponentPeer> peers = new WeakHashMap<>();
	private static int nextHandle = 1;
	private final int hwnd;

	private WComponentPeer(int hwnd) {
		this.hwnd = hwnd;
	}

	/** The peer of a component (Component.getPeer() of the old VM). */
	public static synchronized WComponentPeer of(Component component) {
		// Handles are counters, not native windows.
		return peers.computeIfAbsent(component, c -> new WComponentPeer(nextHandle++));
	}

	public int getHwnd() {
		return hwnd;
	}
}
