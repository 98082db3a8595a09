final class CameraYaw {
	static int yaw;
	static float angle;
	static ResourceCache2 resources;
	/** The icon after a menu entry's text (MenuEntry.hasIcon): TextRenderer measures it, RenderModeController draws it. */
	static Sprite sprite;
	static IncomingPacket incomingOpcode = new IncomingPacket(76, -2);
}
