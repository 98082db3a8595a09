/** The code the last login was started with (LoginHandler.startLogin). */
final class LoginStage {
	/**
	 * Zero until the first login is started.
	 */
	static int requestCode;
}
