/*
 * Exercises three caches. For the hash table it checks chaining under one key, full-key comparison
 * and a node belonging to one table at a time. For the key table it checks least-recently-used
 * eviction and flushing aged entries. For the entry cache, keyed by sprite keys, it checks
 * eviction, replacement under one key, player-model separation and soft aging. The extra int
 * arguments are passed exactly as the callers pass them.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class KeyedCacheTest {
	/** A sprite key as the item sprite loader fills it. */
	private static ConfigKeyTableJ spriteKey(int id, boolean withPlayerModel) {
		ConfigKeyTableJ key = new ConfigKeyTableJ();
		key.keyWord1 = id;
		// keyWord2 stays 1. Only the id and the player-model flag vary between keys.
		key.keyWord2 = 1;
		key.hasPlayerModel = withPlayerModel;
		return key;
	}

	@Test
	void hashTableKeepsEveryNodeOfAKeyAndANodeInOneTableOnly() {
		// Keys 13 and 21 differ from 5 by multiples of 8, the table size, so lookups have to
		// compare full keys. 21 was never put and returns null, and -2 checks a negative key.
		HashTable table = new HashTable(8);
		IntegerNode first = new IntegerNode(1);
		IntegerNode second = new IntegerNode(2);
		IntegerNode sameBucket = new IntegerNode(3);
		IntegerNode negative = new IntegerNode(4);
		table.put(5L, -1, first);
		table.put(13L, -1, sameBucket);
		table.put(5L, -1, second);
		table.put(-2L, -1, negative);
		// get returns the first node put under 5. nextSameKey returns the later one, then null.
		assertSame(first, table.get(-1, 5L));
		assertSame(second, table.nextSameKey(-1));
		assertNull(table.nextSameKey(-1));
		assertSame(negative, table.get(-1, -2L));
		assertNull(table.get(-1, 21L));

		// Putting first into another table unlinks it here. Key 5 now yields second, and iteration
		// sees only three nodes.
		new HashTable(4).put(7L, -1, first);
		assertSame(second, table.get(-1, 5L));
		Set<LinkedNode> seen = new HashSet<LinkedNode>();
		for (LinkedNode node = table.first(0); node != null; node = table.next(0))
			seen.add(node);
		assertEquals(Set.of(second, sameBucket, negative), seen);

		// After clear the table reports size 0, lookups fail and the nodes are unlinked.
		table.clear(-1);
		assertEquals(0, table.size(0));
		assertNull(table.get(-1, 13L));
		assertFalse(sameBucket.isLinked(64));
	}

	@Test
	void keyTableDropsTheLeastRecentlyUsedAndFlushesAgedEntries() {
		// Capacity 2. Reading key 1 leaves 2 as the least recently used, so putting 3 evicts it.
		// Putting 3 again only replaces its value and keeps 1.
		KeyedCache table = new KeyedCache(2);
		table.put(1L, true, "one");
		table.put(2L, true, "two");
		assertEquals("one", table.get(1L, -1));
		table.put(3L, true, "three");
		assertNull(table.get(2L, -1));
		table.put(3L, true, "drei");
		assertEquals("one", table.get(1L, -1));
		assertEquals("drei", table.get(3L, -1));

		// Key 1 is read between the two trims but 3 is not, so the flush drops 3 and iteration
		// yields only "one".
		table.trim(1, 14583);
		assertEquals("one", table.get(1L, -1));
		table.trim(1, 14583);
		table.flushSoft(true);
		assertNull(table.get(3L, -1));
		assertEquals("one", table.first(0));
		assertNull(table.next(0));
	}

	@Test
	void entryCacheEvictsTheOldestAndAKeyHoldsOneEntry() {
		// Capacity 2. Fetching a leaves b the oldest, so c evicts b. Putting a2 under key 1
		// replaces a instead of taking a slot, leaving 0 free.
		EntryCache cache = new EntryCache(2);
		cache.put("a", -17079, spriteKey(1, false));
		cache.put("b", -17079, spriteKey(2, false));
		assertEquals("a", cache.fetch(100, spriteKey(1, false)));
		cache.put("c", -17079, spriteKey(3, false));
		assertNull(cache.fetch(100, spriteKey(2, false)));
		cache.put("a2", -17079, spriteKey(1, false));
		assertEquals("a2", cache.fetch(100, spriteKey(1, false)));
		assertEquals("c", cache.fetch(100, spriteKey(3, false)));
		assertEquals(0, cache.getFreeSpace(true));
	}

	@Test
	void spritesWithAndWithoutThePlayerModelAreSeparateEntries() {
		// Keys equal in id 5 but differing in hasPlayerModel must stay two separate entries.
		EntryCache cache = new EntryCache(4);
		cache.put("plain", -17079, spriteKey(5, false));
		cache.put("worn", -17079, spriteKey(5, true));
		assertEquals("plain", cache.fetch(100, spriteKey(5, false)));
		assertEquals("worn", cache.fetch(100, spriteKey(5, true)));
	}

	@Test
	void unusedEntriesAgeIntoSoftOnesThatARefreshDrops() {
		EntryCache cache = new EntryCache(4);
		cache.put("a", -17079, spriteKey(1, false));
		cache.put("b", -17079, spriteKey(2, false));
		cache.put("c", -17079, spriteKey(3, false));
		// Every entry ages here, but c is fetched between the two advances, so only a and b turn
		// soft. Fetching a makes it hard again, the refresh drops b, and with a and c left 2 of 4
		// slots are free.
		cache.advanceEntries(1, 0);
		cache.fetch(100, spriteKey(3, false));
		cache.advanceEntries(1, 0);
		// a and b are soft now; fetching a makes it hard again.
		assertEquals("a", cache.fetch(100, spriteKey(1, false)));
		cache.refreshEntries(true);
		assertNull(cache.fetch(100, spriteKey(2, false)));
		assertEquals("a", cache.fetch(100, spriteKey(1, false)));
		assertEquals("c", cache.fetch(100, spriteKey(3, false)));
		assertEquals(2, cache.getFreeSpace(true));
	}
}
