final class PasswordField {
	static int text;
}
