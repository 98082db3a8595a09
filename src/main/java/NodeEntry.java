/** An entry passed along with a view state allocation. */
class NodeEntry extends LinkedNode {
}
