// a sprite placed on a map tile (localX, localY are scene tiles); dropped when it leaves the map
final class SceneSpriteNode extends LinkedNode {
	static BufferPool nodes = new BufferPool();
	int localX;
	int localY;
}
