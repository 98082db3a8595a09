final class ActiveModel {
	/** Underline colour while drawing text (<u=> tag); -1 when off. */
	static int activeModelId = -1;
}
