final class CameraYaw {
	static int yaw;
	static float angle;
	static ResourceCache2 resources;
	static Sprite sprite;
	static Sprite arrowSprite;
	static IncomingPacket incomingOpcode = new IncomingPacket(76, -2);
}
