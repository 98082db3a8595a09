/**
 * The operations a texture stage applies to its arguments (ClientState is their token type).
 */
final class CombineOperation {
	static final ClientState REPLACE = new ClientState();
	static final ClientState MODULATE = new ClientState();
	static final ClientState LERP = new ClientState();
	static final ClientState ADD = new ClientState();
	static final ClientState SUBTRACT = new ClientState();

	private CombineOperation() {
	}
}
