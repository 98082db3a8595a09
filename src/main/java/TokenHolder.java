final class TokenHolder {
	/** The second active token (ActiveToken.isActiveInstance). */
	static ActiveToken activeToken;
}
