/** Player pk icons by Player.pkIcon. */
final class PvpSprites {
	/**
	 * Null until loaded; index it only with a pkIcon that is not -1.
	 */
	static Sprite[] icons;
}
