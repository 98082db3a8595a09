final class FlagHolder {
	static InterfaceRedrawFlags interfaceFlags;
	/** Count of entries flagged by loading stage 29. */
	static int flagState;
	static boolean flagSet;
}
