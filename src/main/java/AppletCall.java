import java.applet.Applet;
import java.lang.reflect.Method;

/**
 * Calls into the page holding the applet through netscape.javascript.JSObject, looked up by
 * reflection so the client runs without it; any failure is thrown to the caller.
 */
final class AppletCall {
	private static Object window(Applet applet) throws Exception {
		// The class is looked up by name on every call, so the client loads without it. A missing
		// class reaches the caller as an exception.
		Class<?> js = Class.forName("netscape.javascript.JSObject");
		return js.getMethod("getWindow", Applet.class).invoke(null, applet);
	}

	static Object invokeWithArgs(Applet applet, String function, byte guard, Object[] args) throws Throwable {
		Object window = window(applet);
		Method call = window.getClass().getMethod("call", String.class, Object[].class);
		return call.invoke(window, function, args);
	}

	static Object invoke(Applet applet, int guard, String function) throws Throwable {
		// Same as invokeWithArgs with a null argument array. The guard is not read.
		return invokeWithArgs(applet, function, (byte) 0, null);
	}

	static Object eval(String script, Applet applet, int guard) throws Throwable {
		Object window = window(applet);
		// Runs the script in the page's window and returns its result.
		return window.getClass().getMethod("eval", String.class).invoke(window, script);
	}
}
