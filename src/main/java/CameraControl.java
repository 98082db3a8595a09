/**
 * Set once the scroll state has been applied (RenderState.updateScrollState); cleared elsewhere.
 * setCameraState keeps the camera action MapBaseY.clearPendingAction hands on and its arguments.
 */
final class CameraControl {
	static boolean locked;
	/**
	 * -1 until the first setCameraState call.
	 */
	static int stateId = -1;
	static int stateArgA;
	static boolean stateFlag;
	static int stateArgB;

	static final void setCameraState(int guard, int id, int argA, boolean flag, int argB) {
		stateId = id;
		stateArgA = argA;
		stateFlag = flag;
		stateArgB = argB;
	}
}
