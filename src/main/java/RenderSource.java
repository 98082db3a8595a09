/** Decoded definition of one loading-screen element; its type picks the element SceneObjectFactory builds. */
interface RenderSource {
	MenuActionUtils getType(byte guard);
}
