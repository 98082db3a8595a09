/** The client settings, once per login: a size byte and the encoded preferences. */
final class SettingsOpcodes {
	static OutgoingPacket settings = new OutgoingPacket(14, -1);
}
