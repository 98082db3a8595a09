final class UsernameField {
	static int text;
}
