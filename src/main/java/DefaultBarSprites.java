final class DefaultBarSprites {
	// Timer bar: empty, filled, reversed empty, reversed filled.
	static Sprite[] timerBar;
}
