/** Who a script belongs to: a name and an id. */
final class ScriptOwner {
	String name;
	int id;

	ScriptOwner(String name, int id) {
		this.name = name;
		this.id = id;
	}
}
