/** A quick-chat parameter type resolved to an item name (TextResolver); not identified yet. */
final class SpriteVariant {
	static LaunchConfig itemNameConfigB;
}
