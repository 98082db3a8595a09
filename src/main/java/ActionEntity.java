/** An input event taken from an input handler's queue. */
abstract class ActionEntity extends LinkedNode {
}
