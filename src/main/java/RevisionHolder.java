final class RevisionHolder {
	/** The game revision the client speaks. */
	static int revision = 614;
}
