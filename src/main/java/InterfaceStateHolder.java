final class InterfaceStateHolder {
	/** The root interface group the server opened; -1 while none is open. */
	static int openRootInterface = -1;
}
