/**
 * Holds a shared count of bytes sent that starts at zero.
 */
final class TrafficStats {
	static int bytesSent;
}
