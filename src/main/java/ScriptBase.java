/** Base of the cached scripts (ClientScript): a cache node. */
abstract class ScriptBase extends CacheableNode {
}
