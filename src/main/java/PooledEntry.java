/** A freed entry kept for reuse (EntryPool.freeList); its entity is cleared while pooled. */
final class PooledEntry extends LinkedNode {
	/**
	 * A plain reference to the entity of an entry in use.
	 */
	SceneEntity entity;
}
