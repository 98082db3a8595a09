/** The occluders queued for the current scene, filled by LocationData.queueLocation. */
final class LocationStore {
	/**
	 * A fixed array, so at most 1000 occluders fit per scene.
	 */
	static Occluder[] records = new Occluder[1000];
}
