/** A screen rectangle that shows its entity when hovered. */
final class HoverArea extends LinkedNode {
	int startX, startY, endX, endY;
	SceneEntity entity;
}
