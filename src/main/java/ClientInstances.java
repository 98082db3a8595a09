/**
 * Holds one client-wide static int, instanceCount, zero until assigned.
 */
final class ClientInstances {
	static int instanceCount;
}
