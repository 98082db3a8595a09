final class SpriteQueue {
	static SceneSprite[] sceneSprites;
}
