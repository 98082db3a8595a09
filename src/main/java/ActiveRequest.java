/** Which request types are in force; a type is marked when its request is made active. */
final class ActiveRequest {
	/**
	 * One flag per type id, 0 to 255.
	 */
	static final boolean[] activeTypes = new boolean[256];

	static final boolean isActive(int type, boolean unused) {
		// Negative or out-of-range types read as inactive instead of throwing. The flag argument
		// is not read.
		return type >= 0 && type < activeTypes.length && activeTypes[type];
	}
}
