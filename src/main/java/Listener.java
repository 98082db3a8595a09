/** Element type of RenderState.listeners (75 slots) only; nothing in the tree stores or reads one. */
final class Listener {
}
