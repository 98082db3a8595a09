/**
 * Keeps one static InterfaceDefinition, dragArea, which starts as null.
 */
final class BoundsHolder {
	static InterfaceDefinition dragArea;
}
