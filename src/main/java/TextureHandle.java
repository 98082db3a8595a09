/**
 * A texture of either hardware toolkit: it can be bound to the active texture unit and filtered.
 */
interface TextureHandle {
	void bind(int check);

	void setFilter(FilterMode filterMode, byte check);
}
