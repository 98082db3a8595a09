/**
 * 2000 slots, so string variable ids must lie in 0..1999.
 */
final class ClientStrings {
	/** Client string variables set by the server (event type 2). */
	static String[] values = new String[2000];
}
