/**
 * Starts a login session. login stores the username and password in shared static fields, then
 * startLogin sets the request code and step 3, connects to the configured login server and sends a
 * LoginRequest: empty credentials for guests, otherwise the stored ones. sendRequest queues a
 * cached client event carrying an id, and lerp is a linear interpolation helper.
 */
final class LoginHandler {

    static int sendCount;
    static String[] dayNames = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu",
            "Fri", "Sat" };
    static int loginCount;
    static int affineCount;
    LoginListener listener;

    static final void startLogin(boolean guest, boolean disconnect,
            int password) {
        // The password argument is stored as the request code, not sent as a password.
        LoginStage.requestCode = password;
        LoginState.step = 3;
        loginCount++;
        ConnectionManager
                .connect(40000, ServerConfig.loginServer.port,
                        ServerConfig.loginServer.host);
        if (!disconnect)
            lerp(-1.3727684F, 0.1455599F, -117, 1.0544847F);
        if (guest)
            LoginRequest.send(-1, "", "", false);
        else {
            // The credentials are loaded before the request reads the stored username and
            // password; login passes disconnect as true, so this receives false.
            FloatMatrix.loadLoginCredentials(!disconnect);
            LoginRequest.send(-1, ViewState.loginUsername, PasswordHolder.loginPassword, false);
        }
    }

    /** Logs in with this name and password (game states 6, 9 and 13 start it). */
    static final void login(int mode, boolean guest, String password, String username) {
        ViewState.loginUsername = username;
        PasswordHolder.loginPassword = password;
        // The fields must be set first, because startLogin reads them when it sends the request.
        startLogin(guest, true, mode);
    }

    public static void releaseDayNames(byte b) {
        dayNames = null;
        if (b > -105)
            startLogin(false, false, 97);
    }

    static final void sendRequest(int i, int id, byte b) {
        sendCount++;
        ClientEvent sub = CubeTexture.getCachedEntry(1248116640, i, 5);
        sub.queue(12142);
        sub.arg1 = id;
        if (b != -102)
            startLogin(false, true, -123);
    }

    static final float lerp(float f, float f1, int i, float f2) {
        affineCount++;
        int unused = 48 / ((i + 34) / 57);
        // Returns f2 when f1 is 0 and f when f1 is 1; with f = 10, f2 = 2 and f1 = 0.5 the result
        // is 2 + 0.5 * 8 = 6.
        return f2 + f1 * (f - f2);
    }
}
