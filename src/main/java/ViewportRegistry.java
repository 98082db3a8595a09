final class ViewportRegistry {
	/** The open sub-interfaces (SubInterfaceNode), keyed by the component they sit in. */
	static HashTable viewportList = new HashTable(8);
}
