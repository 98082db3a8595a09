final class InterfaceSizer {
	/**
	 * Sizes a component inside a parent of parentWidth by parentHeight. Size modes (xAltMode,
	 * yAltMode): 0 the fixed size, 1 the parent size minus the fixed size, 2 the fixed size as a
	 * fraction of the parent in 1/16384 units. With notify set, a size change runs the resize hook.
	 */
	static void resize(InterfaceDefinition definition, int parentWidth, int parentHeight, boolean notify, byte guard) {
		// The old size is kept so the hook runs only when the size really changes.
		int oldWidth = definition.width;
		int oldHeight = definition.height;
		// Any other mode leaves the width as it was. Mode 2 example: fixedWidth 8192 in a 300-wide
		// parent gives 150. Mode 1 goes negative when fixedWidth exceeds the parent.
		if (definition.xAltMode == 0)
			definition.width = definition.fixedWidth;
		else if (definition.xAltMode == 1)
			definition.width = parentWidth - definition.fixedWidth;
		else if (definition.xAltMode == 2)
			definition.width = definition.fixedWidth * parentWidth >> 14;
		// Same rules as the width, applied on their own, so each axis can use a different mode.
		if (definition.yAltMode == 0)
			definition.height = definition.fixedHeight;
		else if (definition.yAltMode == 1)
			definition.height = parentHeight - definition.fixedHeight;
		else if (definition.yAltMode == 2)
			definition.height = definition.fixedHeight * parentHeight >> 14;
		// Without notify the size still changes, but no script runs.
		if (notify && definition.resizeHook != null && (oldWidth != definition.width || oldHeight != definition.height)) {
			ScriptEnvironment script = new ScriptEnvironment();
			script.component = definition;
			script.arguments = definition.resizeHook;
			ScriptRunner.run(script);
		}
	}
}
