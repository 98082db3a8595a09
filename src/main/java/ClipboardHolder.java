/**
 * Holds one shared reference to an AWT clipboard, null until assigned.
 */
final class ClipboardHolder {
	static java.awt.datatransfer.Clipboard clipboard;
}
