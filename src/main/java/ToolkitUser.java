/** Something that draws with the toolkit and is handed the new one when the toolkit changes. */
abstract class ToolkitUser extends LinkedNode {
	boolean active;

	abstract void setToolkit(DisplayTarget toolkit);
}
