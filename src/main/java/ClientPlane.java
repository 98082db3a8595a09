/**
 * Holds one client-wide static int, clientZ, zero until assigned.
 */
final class ClientPlane {
	static int clientZ;
}
