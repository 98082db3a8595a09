/**
 * A quick-chat parameter type: its id, the bytes its value takes when read from the server
 * (valueType, 0 = none) and when written by the client (valueSize), and how many ids the
 * phrase stores with it (paramCount). Every type registers itself with LaunchConfigLoader.
 */
final class LaunchConfig {
	/** The player right-click options set by the server, one per slot. */
	static String[] playerOptions = new String[8];
	/** The keep-alive packet (opcode 20, empty; the opcode the stand-in server takes). */
	static OutgoingPacket keepAlive = new OutgoingPacket(20, 0);
	final int id;
	final int valueType;
	final int valueSize;
	final int paramCount;

	LaunchConfig(int id, int valueType, int valueSize, int paramCount) {
		this.id = id;
		this.valueType = valueType;
		this.valueSize = valueSize;
		this.paramCount = paramCount;
		// The fields are assigned before registering, so the loader sees a complete type. A later
		// type with the same id replaces the earlier one.
		LaunchConfigLoader.register(this);
	}
}
