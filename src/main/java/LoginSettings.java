/**
 * Login mode, password and affiliate id; LoginScreen passes loginMode to LoginHandler.login.
 */
final class LoginSettings {
	static int loginMode;
	static String password;
	static int affiliateId;
}
