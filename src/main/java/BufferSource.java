/** What FrameBuffer is made from (its constructor takes one; nothing builds a FrameBuffer yet). */
class BufferSource {
}
