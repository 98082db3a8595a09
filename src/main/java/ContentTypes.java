/**
 * The field is not final, so code may change the number at run time.
 */
final class ContentTypes {
	/**
	 * Interface content type of the component that shows the local player's model
	 * (ColourState.applyPlayerDefinition). The tree shows no number for it: 1408 is chosen, the next
	 * free one after the 1400-1407 content types in use.
	 */
	static int localPlayerModel = 1408;
}
