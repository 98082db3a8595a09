/** Camera options of the client (snap camera to 16 steps) and the map size setting. */
final class ClientPreferences {
	/**
	 * The one shared instance that holds the camera option.
	 */
	static ClientPreferences settings = new ClientPreferences();
	/** Map size setting (value: the map size index). */
	static IntegerNode sizeSetting = new IntegerNode(0);
	boolean snapCamera;
}
