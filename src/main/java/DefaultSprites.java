final class DefaultSprites {
	// Empty, filled and alternate filled (index 2) health bar.
	static Sprite[] healthBar;
}
