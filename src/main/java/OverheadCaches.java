final class OverheadCaches {
	// Custom health bar sprite sets by sprite id.
	static ConfigKeyTableN healthSpriteCache = new ConfigKeyTableN(4);
}
