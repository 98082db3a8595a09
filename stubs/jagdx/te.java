// Stand-in for jagdx's result-code helper (HRESULT tests).
package jagdx;

public final class te {
	private te() {
	}

	/** True when the result code is a failure. */
	public static boolean a(byte b, int result) {
		return result < 0;
	}

	/** True when the result code is a success. */
	public static boolean a(int i, int result) {
		return result >= 0;
	}
}
