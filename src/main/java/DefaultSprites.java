final class DefaultSprites {
	// Empty and filled health bar.
	static Sprite[] healthBar;
}
