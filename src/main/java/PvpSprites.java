final class PvpSprites {
	static Sprite[] icons;
}
