/**
 * Like every static boolean here, loginFlag starts false.
 */
final class LoginFlagHolder {
	/** Set once loading has reached the login screen. */
	static boolean loginFlag;
}
