// shared object cache of NamedQueueEntry
final class ObjectCache {
}
