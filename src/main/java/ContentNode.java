/**
 * Linked-list node carrying one NodeContent payload.
 */
final class ContentNode extends LinkedNode {
	NodeContent content;
}
