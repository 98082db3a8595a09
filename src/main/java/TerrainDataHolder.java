/**
 * Holds one shared static two-dimensional byte array, landscapeData, which starts null.
 */
final class TerrainDataHolder {
	static byte[][] landscapeData;
}
