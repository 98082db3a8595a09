/** Reloads the sprite sets for a toolkit (GpuSprite.loadSpriteSets; kept as a name of it until ResourceReference can point there). */
final class SpriteInitializer {
	static final void initialize(DisplayTarget toolkit, byte guard) {
		GpuSprite.loadSpriteSets(toolkit, guard);
	}
}
