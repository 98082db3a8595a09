import java.applet.Applet;

/** The game applet (set by client on start) and shared locks of the client. */
final class AppletHolder {
	static Applet applet;
	static BufferedCommandQueue sharedState;
}
