/**
 * InputPoller appends mouse events of types 0 to 2 to mouseSamples; pitchSpeed is a separate
 * float.
 */
final class InputState {
	static BufferPool mouseSamples = new BufferPool();
	static float pitchSpeed;
}
