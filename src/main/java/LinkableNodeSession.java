final class LinkableNodeSession {
	/** User id reported with error reports (0 before login). */
	static long userId;
}
