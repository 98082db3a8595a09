/**
 * Screen-space result of drawing or bounding a model: the projected extent and whether the pick
 * point hit it.
 */
final class LightingState {
	int startX;
	int startY;
	int endX;
	int endY;
	int radius;
	boolean hit;
}
