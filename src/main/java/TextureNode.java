/** Type of RenderState.textureHandle only; none is made (the field is only cleared). */
final class TextureNode {
}
