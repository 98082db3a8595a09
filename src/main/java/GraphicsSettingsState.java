final class GraphicsSettingsState {
	static boolean settingsDirty;
}
