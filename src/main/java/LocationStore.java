/** The occluders queued for the current scene, filled by LocationData.queueLocation. */
final class LocationStore {
	static LocationRecord[] records = new LocationRecord[1000];
}
