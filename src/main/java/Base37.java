/**
 * Holds only the digit table; alphabet has 37 entries, and the index is the digit value.
 */
final class Base37 {
	/** The digits of base-37 names: '_' for 0, then a to z, then 0 to 9. */
	static final char[] alphabet = "_abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
}
