/** A mouse event of the wheel-aware handler; wheel events carry the rotation. */
final class WheelMouseEventNode extends MouseEventNode {
	int wheelRotation;
}
