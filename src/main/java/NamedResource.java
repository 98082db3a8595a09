/**
 * A named entry with an id, made by GlIndexBuffer.createNamedEntry.
 */
class NamedResource {
	/**
	 * No constructor sets these fields; id is 0 until assigned.
	 */
	String name;
	int id;
}
