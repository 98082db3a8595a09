/** A sound an npc is playing. */
final class NpcSoundNode extends LinkedNode {
	/**
	 * The npc the sound belongs to, and the stream playing it.
	 */
	Npc npc;
	AudioStream stream;
}
