/** Element type of RenderState.listeners (75 slots) only; none is stored or read. */
final class Listener {
}
