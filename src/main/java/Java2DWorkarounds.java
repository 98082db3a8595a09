/**
 * Sets the Java2D options that the client's "java_arguments" parameter asks for
 * (-Dsun.java2d.noddraw=true -Dsun.java2d.d3d=false) when the JVM was started without them,
 * before any window is built.
 */
final class Java2DWorkarounds {
	private Java2DWorkarounds() {
	}

	static void apply() {
		setIfAbsent("sun.java2d.noddraw", "true");
		setIfAbsent("sun.java2d.d3d", "false");
	}

	private static void setIfAbsent(String key, String value) {
		// Only when unset, so a value given at JVM start is kept.
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}
}
