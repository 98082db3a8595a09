/** Reloads the fonts for a toolkit (stage 31's GlBufferObject.loadEntries; kept as a name of it until ResourceReference can point there). */
final class SceneLoader {
	static final void load(boolean flag, DisplayTarget toolkit) {
		GlBufferObject.loadEntries(flag, toolkit);
	}
}
