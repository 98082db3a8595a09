/** Type of BasicMouseHandler.cachedRenderer only; nothing in the tree sets it (it is only cleared). */
final class RendererImpl {
}
