final class ToolkitState {
	/** Owner drawn for text type 1007 (OffsetNode.drawTextByType); nothing sets it yet. */
	static ScriptOwner toolkitOwner;
}
