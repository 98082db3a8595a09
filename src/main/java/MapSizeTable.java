final class MapSizeTable {
	// map sizes in tiles, by size index
	static final int[] sizes = {104, 120, 136, 168};
}
