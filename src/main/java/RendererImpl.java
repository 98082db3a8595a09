/** Type of BasicMouseHandler.cachedRenderer only; never set (it is only cleared). */
final class RendererImpl {
}
