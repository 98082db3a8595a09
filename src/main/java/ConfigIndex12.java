import java.awt.Image;

/** Holder of the loading bar image and title; an instance is a face element source of the loading screen. */
final class ConfigIndex12 implements RenderSource {
	static OpcodeCache idx12;
	/** Offscreen image of the loading bar, and the title drawn above it. */
	static Image loadingImage;
	static String loadingTitle;
	static Image cachedImage;
	static int jitterTimer;
	static IncomingPacket incomingOpcode = new IncomingPacket(98, -2);
	/**
	 * Room for 50 buffers; every slot starts null.
	 */
	static byte[][] mediumBuffers = new byte[50][];

	/**
	 * Every instance reports the same face type.
	 */
	public final MenuActionUtils getType(byte guard) {
		return LightRenderTypes.faceType;
	}
}
