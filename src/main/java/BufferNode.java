/** Type of RenderState.bufferHandle only; none is made (the field is only cleared). */
final class BufferNode {
}
