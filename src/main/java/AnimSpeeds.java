/** Per-key tween speed of the NPC model being built (the key speed; 0 = none). */
final class AnimSpeeds {
	static int[] animSpeedOverride = new int[14];
}
