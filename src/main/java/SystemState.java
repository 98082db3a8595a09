/**
 * The in-game input controller: inactive on the title and login screens.
 */
final class SystemState {
	static SystemState controller = new SystemState();
	boolean active;

	final void setActive(byte check, boolean active) {
		this.active = active;
	}
}
