/**
 * Holds one client-wide static flag, clipToComponent, false until set.
 */
final class ClientState3 {
	static boolean clipToComponent;
}
