/**
 * Holds two static references, an OpcodeCache idx30 and a RenderPass.
 */
final class SlotHolderD {
	static OpcodeCache idx30;
	static RenderPass renderPass;
}
