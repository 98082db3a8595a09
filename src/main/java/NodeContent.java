/** Type of ContentNode.content only; nothing in the tree sets or reads it. */
final class NodeContent {
}
