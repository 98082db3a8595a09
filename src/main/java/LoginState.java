/**
 * step becomes 3 when a login is sent, and 0 once it is answered or refused.
 */
final class LoginState {
	static int step;
	static int loginScreen = -1;
	static int stage;
}
