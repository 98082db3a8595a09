/** Last view refresh asked for after the terrain is built (ChatState2.refreshChat): mode and value. */
final class ViewUpdater {
	static int mode;
	static int value;

	static final void apply(int mode, int value) {
		ViewUpdater.mode = mode;
		ViewUpdater.value = value;
	}
}
