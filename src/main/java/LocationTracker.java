/**
 * Snapshots a camera's position and rotation, plus the horizontal offset of its animation. When
 * the camera has a transform, that offset is rotated through it first. The constructor fetches the
 * animation and takes the first snapshot, and refreshFromLocation can be called again to pick up
 * later camera changes.
 */
final class LocationTracker extends CacheableNode {
	static IncomingPacket opcode29Packet = new IncomingPacket(29, -1);
	int offsetX;
	int offsetZ;
	AnimationDefinition animation;
	int rotation;
	CameraBlendState camera;
	int baseX;
	int baseY;
	static OutgoingPacket opcode13Packet = new OutgoingPacket(13, 8);
	static boolean enabled = false;

	final void refreshFromLocation(int guard) {
		baseX = camera.x;
		baseY = camera.y;
		if (guard < 17)
			animation = null;
		updateCount++;
		rotation = camera.rotation;
		// The transform writes the rotated offset into the shared ProjectionBuffer.output array,
		// whose x and z entries are copied straight away.
		if (camera.transform != null) {
			camera.transform.R(animation.offsetX, animation.offsetY, animation.offsetZ,
					ProjectionBuffer.output);
			offsetX = ProjectionBuffer.output[0];
			offsetZ = ProjectionBuffer.output[2];
		} else {
			// Without a transform the animation's offset is used as it is.
			offsetX = animation.offsetX;
			offsetZ = animation.offsetZ;
		}
	}

	public static void clearStatics(int guard) {
		opcode29Packet = null;
		opcode13Packet = null;
		if (guard > -22)
			clearStatics(-22);
	}

	LocationTracker(CameraBlendState camera, EntityNode entity) {
		this.camera = camera;
		animation = this.camera.getAnimation(3);
		refreshFromLocation(57);
	}

	static int updateCount = 0;
	static int instanceCount = 0;
}
