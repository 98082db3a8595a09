/**
 * The login screen drawn in the login state (3) while no interface is open there: a name and a
 * password field typed on the game canvas. Tab, or Enter in the name field, moves between the
 * fields; Enter in the password field logs in (LoginHandler.login). The answer awaited and the
 * refusal of the last login (LoginRequest.message) show under the fields.
 */
final class LoginScreen {
	/**
	 * False, so the name field has focus at first.
	 */
	private static boolean passwordFocus;
	/** A login was sent from the fields (not a reconnect or a session-token login). */
	private static boolean submitted;

	/** The answer to a login: one typed here and accepted saves the account's name and password (PassWord). */
	static void answered(boolean accepted) {
		// Reconnects and session-token logins never set submitted, so they save nothing. The save
		// runs on the AWT event thread.
		if (accepted && submitted)
			java.awt.EventQueue.invokeLater(PassWord::Saving);
		// Cleared after every answer so a later, untyped login cannot save.
		submitted = false;
	}

	/** Takes the key presses of this tick into the focused field. */
	static void handleKeys() {
		KeyboardState keyboard = KeyboardInputHolder.keyboardInput;
		if (keyboard == null)
			return;
		// The queue is drained even while waiting, so keys typed then are dropped rather than
		// replayed later.
		for (KeyInput key = keyboard.poll(); key != null; key = keyboard.poll()) {
			// while the answer is awaited the fields stay as they were sent
			if (LoginState.step == 3)
				continue;
			int code = key.getKeyCode(false);
			char character = key.getKeyChar(0);
			String text = passwordFocus ? PasswordHolder.loginPassword : ViewState.loginUsername;
			if (text == null)
				text = "";
			// && binds first, so code 84 toggles only from the name field. From the password field
			// it falls to the login below.
			if (code == 80 || code == 84 && !passwordFocus) {
				passwordFocus = !passwordFocus;
				continue;
			}
			if (code == 84) {
				// Set before the login call so the answer is known to come from these fields.
				submitted = true;
				LoginHandler.login(LoginSettings.loginMode, false, PasswordHolder.loginPassword, ViewState.loginUsername);
			}
			else if (code == 85 && text.length() > 0)
				text = text.substring(0, text.length() - 1);
			else if (character >= ' ' && character < 127)
				text += character;
			// Written back every time, which turns a null field into "".
			if (passwordFocus)
				PasswordHolder.loginPassword = text;
			else
				ViewState.loginUsername = text;
		}
	}

	/** Draws the fields centred in width x height, with the default font. */
	static void draw(DisplayTarget toolkit, int width, int height) {
		toolkit.setLayer(0xff000000);
		TextRenderer font = Fonts.defaultFont;
		if (font == null)
			return;
		int centreX = width / 2;
		// The block hangs from 50 above centre: title at top, fields at +20 and +50, status at
		// +95.
		int top = height / 2 - 50;
		font.drawShadowCentered(centreX, -16777216, "Enter your username and password", top, 0xffffff00, -28812);
		String name = ViewState.loginUsername == null ? "" : ViewState.loginUsername;
		// Only printable characters reach the field, so the "." pattern masks every one.
		String hidden = PasswordHolder.loginPassword == null ? "" : PasswordHolder.loginPassword.replaceAll(".", "*");
		drawField(toolkit, font, centreX, top + 20, "Username: " + name, !passwordFocus);
		drawField(toolkit, font, centreX, top + 50, "Password: " + hidden, passwordFocus);
		// While an answer is awaited, this text replaces the last refusal.
		String status = LoginState.step == 3 ? "Connecting to server..." : LoginRequest.message;
		if (status != null)
			font.drawShadowCentered(centreX, -16777216, status, top + 95, 0xffffffff, -28812);
	}

	private static void drawField(DisplayTarget toolkit, TextRenderer font, int centreX, int y, String text, boolean focused) {
		// A box 240 wide and 22 tall, centred on centreX.
		toolkit.drawRect(centreX - 120, y, 240, 22, focused ? 0xffffff00 : 0xff808080, 0);
		// The focused field shows a trailing "|" caret. Text starts 6 pixels inside the box.
		font.drawText(focused ? text + "|" : text, -123, centreX - 114, 0xffffffff, y + 16, -16777216);
	}
}
