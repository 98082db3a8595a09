/**
 * A queued client script call: the component that fires it, the target component and the
 * arguments (script id first). Statics: activeId = the id used for the music/viewport setup,
 * forceSecondaryFrames = tween every sequence even without its own flag.
 */
final class ScriptEnvironment extends LinkedNode {
	static IncomingPacket incomingOpcode = new IncomingPacket(2, -2);
	static int activeId;
	static boolean forceSecondaryFrames;
	InterfaceDefinition component;
	InterfaceDefinition target;
	Object[] arguments;
}
