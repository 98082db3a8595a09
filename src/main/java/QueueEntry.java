// an entry of a timed queue held in a BufferPool (a friend notice: name, creation time, status)
abstract class QueueEntry extends LinkedNode {
}
