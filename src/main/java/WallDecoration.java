/**
 * A decoration on a wall of a tile. typeMask holds the wall sides it sits on (256: both diagonal
 * faces, drawn by the camera's side); anchorX/anchorY is its position in world units.
 */
abstract class WallDecoration extends RenderTarget {
	int anchorX;
	int anchorY;
	int height;
	int rotation;
	int typeMask;
	// how far the decoration reaches, for the occlusion test of its tile
	int span;

	final int getSpan(int guard) {
		return span;
	}
}
