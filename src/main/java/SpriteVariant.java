/** A quick-chat parameter type resolved to an item name (TextResolver). */
final class SpriteVariant {
	static LaunchConfig itemNameConfigB;
}
