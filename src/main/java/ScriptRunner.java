import java.util.HashSet;

/** Runs the queued client script calls (ScriptEnvironment) and resets the state of opened interfaces. */
final class ScriptRunner {
	/** Script ids already reported as not runnable. */
	private static final HashSet<Integer> reported = new HashSet<Integer>();

	/**
	 * Runs the call: arguments[0] is the script id, the rest its arguments. This tree holds no
	 * decoder or interpreter for the script byte code (index 18), so the call is reported once
	 * per script id in the startup log and dropped.
	 */
	static void run(ScriptEnvironment environment) {
		Object[] arguments = environment.arguments;
		if (arguments == null || arguments.length == 0 || !(arguments[0] instanceof Integer))
			return;
		int id = (Integer) arguments[0];
		if (reported.add(id))
			ClientDebugLog.startup("client script " + id + " not run: no script interpreter");
	}

	/** An interface group just opened starts from its first animation frame in every component. */
	static void resetInterfaceState(int group) {
		if (group < 0 || !CameraState.loadInterfaceGroup(group, 0))
			return;
		InterfaceDefinition[] components = ComponentRegistry.interfaceDefinitions[group];
		for (int i = 0; i < components.length; i++) {
			InterfaceDefinition component = components[i];
			if (component == null)
				continue;
			component.animationFrame = 0;
			component.nextAnimationFrame = 1;
			component.animationTick = 0;
		}
	}
}
