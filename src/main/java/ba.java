// Per-tile shorts of the scene (a decoration rotation per tile), allocated with the tile arrays.
final class ba {
	static short[][] tileShorts;
}
