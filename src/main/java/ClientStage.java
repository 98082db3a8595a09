/**
 * Holds one client-wide static int, stage, zero until assigned.
 */
final class ClientStage {
	static int stage;
}
