/** Type of ContentNode.content only; never set or read. */
final class NodeContent {
}
