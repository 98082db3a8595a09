/**
 * Shared publicChatMode int and a 1000-entry int array of link targets.
 */
final class InteractionState {
	static int publicChatMode;
	static int[] linkTargets = new int[1000];
}
