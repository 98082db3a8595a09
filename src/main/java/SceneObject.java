/**
 * A loc placed in the scene (static or animated): its type, shape, rotation and model.
 */
interface SceneObject {
	int getTypeId(int guard);

	int getShape(byte guard);

	int getRotation(int guard);

	Model getRenderable(int flags, int guard, DisplayTarget target);

	void releaseRenderable(boolean flag);

	void applyModel(int guard, DisplayTarget target);

	void update(int guard, DisplayTarget target);

	boolean isAnimated(boolean flag);
}
