/**
 * Overhead texts gathered by Npc.drawOverheads for this frame, drawn after all bars and icons.
 */
final class ClientApplet {
	/**
	 * Every array below is sized from this value once, so changing it later does not resize them.
	 */
	static int maxOverheadTexts = 50;
	static int[] overheadTextX = new int[maxOverheadTexts];
	static int[] overheadTextY = new int[maxOverheadTexts];
	static int[] overheadTextHalfWidths = new int[maxOverheadTexts];
	static int[] overheadTextColors = new int[maxOverheadTexts];
	static int[] overheadTextEffects = new int[maxOverheadTexts];
	static int[] overheadTextCycles = new int[maxOverheadTexts];
	static String[] overheadTexts = new String[maxOverheadTexts];
}
