final class MapSizeHolder {
	static IncomingPacket incomingOpcode = new IncomingPacket(3, -2);
}
