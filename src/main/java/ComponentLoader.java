final class ComponentLoader {
	/** Runs the load hook of every component of a freshly loaded group (and of their dynamic children). */
	static void loadComponents(int target, InterfaceDefinition[] definitions, boolean onlyRoots) {
		if (definitions == null)
			return;
		for (int i = 0; i < definitions.length; i++) {
			InterfaceDefinition definition = definitions[i];
			// With onlyRoots, only components with parentId -1 run. Children are always walked
			// with onlyRoots false.
			if (definition == null || (onlyRoots && definition.parentId != -1))
				continue;
			if (definition.loadHook != null) {
				ScriptEnvironment script = new ScriptEnvironment();
				script.component = definition;
				script.arguments = definition.loadHook;
				// Hooks run in array order, each parent's before those of its dynamic children.
				ScriptRunner.run(script);
			}
			if (definition.components != null)
				loadComponents(target, definition.components, false);
		}
	}
}
