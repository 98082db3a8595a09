/**
 * Which right-click entries act on an NPC: MenuHelper.addActorMenu gives an NPC's options the action
 * types NPC_OPTION_BASE + option index (LogicalViewportSize passes the base), one per definition
 * option.
 */
final class SpellTargets {
	static final int NPC_OPTION_BASE = 10;
	static final int NPC_OPTION_COUNT = 5;

	/**
	 * True for type codes 10 through 14, the five NPC option actions. unused is not read.
	 */
	static boolean isSpell(int typeCode, boolean unused) {
		return typeCode >= NPC_OPTION_BASE && typeCode < NPC_OPTION_BASE + NPC_OPTION_COUNT;
	}
}
