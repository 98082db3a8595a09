/** A remembered scene object: its tile (plane, x, z), lookup kind (objectType 0-3) and what was found there. */
final class SceneObjectEntry extends LinkedNode {
	int objectType;
	int plane;
	int x;
	int z;
	int objectId = -1;
	int shape;
	int rotation;
}
