/**
 * Turns the camera with the held arrow keys: left and right set the yaw speed, up and down the
 * pitch speed, marking the tick's input (YawInput, PitchInput; without it the game tick halves a
 * speed, so a turn eases out). The speeds turn the camera (CameraYaw.yaw, GameInputStream
 * .cameraPitch within 1024..3072, as the camera keeps it) and a turn marks CameraMoveFlag.moved for
 * the camera packet.
 */
final class CameraKeys {
	/** Angle units a tick at full speed (16384 a turn). */
	private static final float SPEED = 48.0F;

	static void tick() {
		KeyboardState keys = KeyboardInputHolder.keyboardInput;
		if (keys == null)
			return;
		// Keys 96 to 99 are left, right, up and down. Opposite keys held together cancel, so the
		// speed is left to ease out.
		boolean left = keys.runSteps(96, 0), right = keys.runSteps(97, 0), up = keys.runSteps(98, 0), down = keys.runSteps(99, 0);
		if (left != right) {
			CameraMotion.yawSpeed = left ? SPEED : -SPEED;
			YawInput.active = true;
		}
		if (up != down) {
			InputState.pitchSpeed = up ? SPEED : -SPEED;
			PitchInput.active = true;
		}
		// & 0x3fff wraps the yaw into 0..16383; e.g. 16380 + 48 gives 44.
		int yaw = CameraYaw.yaw + (int) CameraMotion.yawSpeed & 0x3fff;
		int pitch = GameInputStream.cameraPitch;
		// The speed is cast to int, so an eased speed under 1 no longer turns the camera.
		if ((int) InputState.pitchSpeed != 0)
			pitch = Math.max(1024, Math.min(3072, pitch + (int) InputState.pitchSpeed));
		// Set only on a real change, so a pitch held at a limit marks no move.
		if (yaw != CameraYaw.yaw || pitch != GameInputStream.cameraPitch) {
			CameraYaw.yaw = yaw;
			GameInputStream.cameraPitch = pitch;
			CameraMoveFlag.moved = true;
		}
	}
}
