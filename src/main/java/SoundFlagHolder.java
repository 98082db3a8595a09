/**
 * Holds one static boolean flag, false until some code sets it.
 */
final class SoundFlagHolder {
	static boolean previousSoundFlag;
}
