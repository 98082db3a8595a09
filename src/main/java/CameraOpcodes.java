/** The camera pitch and yaw, each divided by 8 (short, LE short). */
final class CameraOpcodes {
	/**
	 * The second argument, 4, equals the two 2-byte angles described above.
	 */
	static OutgoingPacket cameraMoved = new OutgoingPacket(11, 4);
}
