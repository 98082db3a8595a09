final class ConnectionInfo {
	static int status;
	/** The int read from the connection (ViewState.readConnectionInfo). */
	final int value;

	ConnectionInfo(int value) {
		this.value = value;
	}
}
