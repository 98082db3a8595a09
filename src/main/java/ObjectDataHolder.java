/**
 * Holds one shared array of byte arrays, objectData, which stays null until assigned.
 */
final class ObjectDataHolder {
	static byte[][] objectData;
}
