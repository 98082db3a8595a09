/** Prints particle statistics every 100 ms of game time (TextTemplate.updateAllParticles). */
final class ClientSettings {
	/** Owner drawn for text type 1003 (OffsetNode.drawTextByType); nothing sets it yet. */
	static ScriptOwner optionsOwner;
	static boolean debugParticles;
}
