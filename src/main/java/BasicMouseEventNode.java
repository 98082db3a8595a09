/** A mouse event of the button-and-motion handler. */
final class BasicMouseEventNode extends MouseEventNode {
}
