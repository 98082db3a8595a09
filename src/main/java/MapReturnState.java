/**
 * Holds a previous area id, which starts at -1.
 */
final class MapReturnState {
	static int previousAreaId = -1;
}
