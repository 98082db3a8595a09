/** Content type of a container that clips its children with the stencil. */
final class ModelState {
	/**
	 * Compared with a component's content type; the minimap's is 1402.
	 */
	static int stencilContentType = 1406;
}
