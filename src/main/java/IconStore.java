final class IconStore {
	/** Icons drawn for <img=n> tags. */
	static Sprite[] spriteArray;
}
