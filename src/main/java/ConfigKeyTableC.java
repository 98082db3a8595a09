/**
 * A toolkit-side transform object (createPolygon/transformVertex/setCenter); only accelerated
 * toolkits make them. The statics are shared holders.
 */
abstract class ConfigKeyTableC {
	/** Cache index 3 (interfaces), set by the loading stages. */
	static OpcodeCache idx3;
	/** Model matrix of interface model components; made with the active toolkit's createSurface(). */
	static RenderSurface modelMatrix;
	/** File requests waiting to be sent. */
	static BufferPool waitingQueue = new BufferPool();
}
