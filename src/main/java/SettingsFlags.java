final class SettingsFlags {
	static boolean settingsDirty;
}
