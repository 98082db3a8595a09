/*
 * Checks PrayerMenuText.optionText against the shared ConfigValueCache.configValues array, which
 * the tests fill and clear() resets to null. Each component carries the book's group 271 in the
 * high 16 bits of its uid, a child id in the low bits, and a slot index.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The first option of the prayer book (group 271): Activate/Deactivate on the live grid, Select on the quick grid. */
class PrayerMenuTextTest {
	@AfterEach
	void clear() {
		ConfigValueCache.configValues = null;
	}

	private static InterfaceDefinition component(int child, int slot) {
		InterfaceDefinition definition = new InterfaceDefinition();
		definition.uid = 271 << 16 | child;
		definition.slotIndex = slot;
		return definition;
	}

	@Test
	void optionFollowsTheActivePrayerConfigOfTheBook() {
		ConfigValueCache.configValues = new int[2000];
		InterfaceDefinition slot3 = component(8, 3);
		assertEquals("Activate", PrayerMenuText.optionText(slot3, 0));
		// 262144 is 1 << 18, the bit of config 1395 that marks slot 3 active in this book.
		ConfigValueCache.configValues[1395] = 262144;
		assertEquals("Deactivate", PrayerMenuText.optionText(slot3, 0));
		// A non-zero config 1584 switches to the curses book, where slot 3 is bit 3 of config
		// 1582.
		ConfigValueCache.configValues[1584] = 1;
		assertEquals("Activate", PrayerMenuText.optionText(slot3, 0), "curses read config 1582");
		ConfigValueCache.configValues[1582] = 1 << 3;
		assertEquals("Deactivate", PrayerMenuText.optionText(slot3, 0));
		// Slot 99 has no bit set, so it reads as inactive.
		assertEquals("Activate", PrayerMenuText.optionText(component(8, 99), 0), "no prayer slot");
	}

	@Test
	void otherComponentsAndOptionsHaveNoText() {
		assertEquals("Select", PrayerMenuText.optionText(component(42, 0), 0));
		// Only option 0 has text; option 1 gives null.
		assertNull(PrayerMenuText.optionText(component(8, 0), 1));
		assertNull(PrayerMenuText.optionText(component(9, 0), 0));
		InterfaceDefinition other = component(8, 0);
		other.uid = 272 << 16 | 8;
		assertNull(PrayerMenuText.optionText(other, 0));
		assertNull(PrayerMenuText.optionText(null, 0));
	}
}
