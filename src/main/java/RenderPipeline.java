/**
 * Base for the toolkits' render pipelines. It keeps the toolkit given to the constructor, leaves
 * enabling, disabling and binding to subclasses, and adds static counters and small value checks.
 */
abstract class RenderPipeline {
	AcceleratedToolkit display;
	static int stateMode = 0;
	static int checkCount = 0;
	static int refreshCount = 0;
	static int rangeCount = 0;
	static int extraCount = 0;
	static int detachCount = 0;
	static int setModeCount = 0;
	static int resetCount = 0;
	static int releaseCount = 0;
	static int dirtyCount = 0;

	abstract void enable(boolean dummy1, int dummy2);

	static final boolean isInRange(int dummy1, int dummy2) {
		rangeCount++;
		if (dummy2 != 12)
			return false;
		// Passes only when dummy2 is 12 and dummy1 lies in 12 to 17 inclusive, so 17 passes and 18
		// fails.
		if (dummy1 < 12 || dummy1 > 17)
			return false;
		return true;
	}

	void markDirty(byte dummy) {
		if (dummy >= 72)
			dirtyCount++;
	}

	abstract void bindLayer(int dummy1, int dummy2, int dummy3);

	void resetState(byte dummy) {
		resetCount++;
		int i = 19 / ((dummy - 38) / 46);
	}

	static final boolean isFormatSupported(boolean dummy1, int dummy2) {
		checkCount++;
		if (dummy1)
			stateMode = 3;
		// Only 4, 8 and 11 are accepted, and a true first argument also sets stateMode to 3.
		if (dummy2 != 4 && dummy2 != 8 && dummy2 != 11)
			return false;
		return true;
	}

	void detach(int dummy) {
		detachCount++;
		// Any value other than 8 drops the toolkit reference.
		if (dummy != 8)
			this.display = null;
	}

	void setMode(int dummy) {
		setModeCount++;
		if (dummy > -95)
			stateMode = -100;
	}

	void refresh(byte dummy) {
		if (dummy <= -122)
			refreshCount++;
	}

	abstract void bindTexture(int dummy1, int dummy2, TextureHandle dummy3);

	void releaseContext(boolean dummy) {
		releaseCount++;
		if (dummy)
			this.display = null;
	}

	abstract boolean isActive(byte dummy);

	abstract void configure(boolean dummy1, int dummy2);

	abstract void disable(int dummy);

	RenderPipeline(AcceleratedToolkit displayImpl) {
		this.display = displayImpl;
	}
}
