/**
 * Holds one shared static int, anchorY, zero until another class assigns it.
 */
final class AnchorYHolder {
	static int anchorY;
}
