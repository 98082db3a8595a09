/**
 * Holds one static int, effectId, shared client-wide; it starts at -1.
 */
final class EffectSettings {
	static int effectId = -1;
}
