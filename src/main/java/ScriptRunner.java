import java.util.HashSet;

/** Runs the queued client script calls (ScriptEnvironment) and resets the state of opened interfaces. */
final class ScriptRunner {
	/** Script ids already reported as not runnable. */
	private static final HashSet<Integer> reported = new HashSet<Integer>();

	/**
	 * Runs the call: arguments[0] is the script id, the rest its arguments. This tree holds no
	 * decoder or interpreter for the script byte code (index 18): only the graphics options'
	 * renderer choice, Save, Cancel and screen mode are carried out; any other call is reported
	 * once per script id in the startup log and dropped.
	 */
	static void run(ScriptEnvironment environment) {
		Object[] arguments = environment.arguments;
		// A call without an Integer script id is dropped without being reported.
		if (arguments == null || arguments.length == 0 || !(arguments[0] instanceof Integer))
			return;
		int id = (Integer) arguments[0];
		// A renderer option of the graphics options (GraphicsOptionsUiPatcher found its script):
		// the toolkit it names is switched to, kept until saved or cancelled.
		int toolkit = GraphicsOptionsUiPatcher.toolkitArgument;
		// toolkit > 0 keeps the script id slot out. The length and instanceof checks stop a short
		// or mistyped call from throwing.
		if (id == GraphicsOptionsUiPatcher.rendererScriptId && toolkit > 0 && toolkit < arguments.length && arguments[toolkit] instanceof Integer) {
			GraphicsSettingsController.requestToolkit((Integer) arguments[toolkit]);
			return;
		}
		// The options' Save keeps the running toolkit, Cancel goes back to the saved one; the
		// screen mode script switches to or from full screen.
		if (id == GraphicsOptionsUiPatcher.saveScriptId) {
			// Save stores the toolkit that is running now, not the one last requested.
			GraphicsSettingsController.saveToolkit(ActiveToolkit.toolkitId);
			return;
		}
		if (id == GraphicsOptionsUiPatcher.cancelScriptId) {
			// Cancel goes back to the saved toolkit.
			GraphicsSettingsController.cancelPendingToolkit();
			return;
		}
		// arguments[1] is the window mode. A call without it falls through to the not-run report.
		if (id == GraphicsOptionsUiPatcher.screenModeScriptId && arguments.length > 1 && arguments[1] instanceof Integer) {
			client.setWindowMode((Integer) arguments[1]);
			return;
		}
		// HashSet.add returns false for an id already seen, so each id is logged once. The set is
		// never cleared.
		if (reported.add(id))
			ClientDebugLog.startup("client script " + id + " not run: no script interpreter");
	}

	/** An interface group just opened starts from its first animation frame in every component. */
	static void resetInterfaceState(int group) {
		// A negative group, or one that cannot be loaded yet, is left untouched.
		if (group < 0 || !CameraState.loadInterfaceGroup(group, 0))
			return;
		InterfaceDefinition[] components = ComponentRegistry.interfaceDefinitions[group];
		for (int i = 0; i < components.length; i++) {
			InterfaceDefinition component = components[i];
			if (component == null)
				continue;
			// Every component restarts at frame 0, with frame 1 next and the tick count at 0.
			component.animationFrame = 0;
			component.nextAnimationFrame = 1;
			component.animationTick = 0;
		}
	}
}
