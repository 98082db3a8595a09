final class MapAreaHolder {
	// the world map area the scene lies in
	static WorldMapArea mapArea;
}
