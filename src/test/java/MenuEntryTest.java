/*
 * Tests the entry that MenuActionUtils.addMenuEntry queues, and one that MenuHelper.addActorMenu
 * queues. Each test starts from an empty queue, a zero count and an unlocked menu. The add helper
 * reads back what was queued. Across the tests the checks cover four things: where each argument
 * lands, how "Buy" labels are rewritten by group, what text an npc entry measures to, and when
 * nothing is queued.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Right-click entries as MenuActionUtils.addMenuEntry queues them into ActionQueues.menuEntries. */
class MenuEntryTest {
	/**
	 * The queue, the count and the lock are static, so a test that fills or locks the menu would
	 * otherwise leak into the next one.
	 */
	@BeforeEach
	void emptyMenu() {
		ActionQueues.menuEntries = new BufferPool();
		KeyStream.menuEntryCount = 0;
		MenuLock.locked = false;
	}

	/**
	 * Passes a fixed key 77L, target "<col=ff>Target" and item id 9. It returns first(0) of the
	 * queue. The Buy test's successive adds show that this is the entry just added. It is null
	 * when nothing was queued into the empty pool.
	 */
	private static MenuEntry add(int uid, String action, int option, int type, boolean force) {
		MenuActionUtils.addMenuEntry(uid, 77L, force, 5, action, option, type, "<col=ff>Target", 9, true, false);
		return (MenuEntry) ActionQueues.menuEntries.first(0);
	}

	@Test
	void entryCarriesTheArgumentsInTheirRoles() {
		// Gives the option -1 case a known cursor state to copy into the entry.
		Texture.cachedState = 3;
		// 620 << 16 | 4 puts 620 in the high 16 bits and 4 in the low bits, the same form the Buy
		// test varies between 620 and 621.
		MenuEntry entry = add(620 << 16 | 4, "Value", -1, 1007, false);
		assertEquals("Value", entry.action);
		assertEquals("<col=ff>Target", entry.target);
		assertEquals(620 << 16 | 4, entry.componentId);
		assertEquals(1007, entry.typeCode);
		assertEquals(77L, entry.key);
		assertEquals(9, entry.altCode, "the item id is the 9th argument, not the 4th");
		assertEquals(3, entry.cursor, "option -1 takes the current cursor state");
		assertEquals(1, KeyStream.menuEntryCount);
	}

	@Test
	void anNpcOptionCarriesNoItemIdAndShowsOnlyTheNpcsOwnIdList() {
		Npc npc = new Npc();
		npc.index = 5;
		npc.definition = new ObjectDefinition();
		npc.definition.objectName = "Npc";
		npc.definition.paramStrings[0] = "Talk-to";
		NpcStore.npcTable.put(5, 0, new NpcNode(npc));
		// All 256 glyph widths are 3, so every character measures 3 pixels.
		byte[] metrics = new byte[259];
		java.util.Arrays.fill(metrics, 0, 256, (byte) 3);
		Fonts.metrics = new CameraMap(metrics);
		try {
			MenuHelper.addActorMenu(10, npc, false);
			MenuEntry entry = (MenuEntry) ActionQueues.menuEntries.first(0);
			assertEquals(-1, entry.altCode);
			int plain = TextRenderer.measureWidgetText(entry, -32441);
			npc.definition.altModelIds = new int[] { 7 };
			// " (7)" is four characters at 3 pixels each, so the width grows by 12.
			assertEquals(plain + 4 * 3, TextRenderer.measureWidgetText(entry, -32441), "\" (7)\" appended");
		} finally {
			// The npc table and font metrics are shared statics, so they are cleared even when an
			// assertion fails.
			NpcStore.npcTable.clear(0);
			Fonts.metrics = null;
		}
	}

	/**
	 * Only the label "Buy 1,000" in high half 620 becomes "Buy-X". The labels "Buy 10", "Buy 1x"
	 * and "Buy " stay as given, the same label under 621 is untouched, and a null action stays
	 * null.
	 */
	@Test
	void buyWithACustomAmountCollapsesToBuyXOnlyInGroup620() {
		assertEquals("Buy-X", add(620 << 16 | 24, "Buy 1,000", 0, 1, false).action);
		assertEquals("Buy 10", add(620 << 16 | 24, "Buy 10", 0, 1, false).action);
		assertEquals("Buy 1x", add(620 << 16 | 24, "Buy 1x", 0, 1, false).action);
		assertEquals("Buy ", add(620 << 16 | 24, "Buy ", 0, 1, false).action);
		assertEquals("Buy 1,000", add(621 << 16 | 24, "Buy 1,000", 0, 1, false).action);
		assertNull(add(620 << 16, null, 0, 1, false).action);
	}

	@Test
	void lockedForcedOrFullMenusTakeNoEntry() {
		MenuLock.locked = true;
		assertNull(add(1, "Walk here", 0, 1, false));
		MenuLock.locked = false;
		assertNull(add(1, "Walk here", 0, 1, true));
		// At a count of 500 the call queues nothing and leaves the count as it was.
		KeyStream.menuEntryCount = 500;
		assertNull(add(1, "Walk here", 0, 1, false));
		assertEquals(500, KeyStream.menuEntryCount);
		// From 499 one more entry is taken, reaching 500, so 500 is the most the menu holds.
		KeyStream.menuEntryCount = 499;
		add(1, "Walk here", 0, 1, false);
		assertEquals(500, KeyStream.menuEntryCount);
	}
}
