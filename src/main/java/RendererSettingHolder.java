/**
 * Holds a single shared static int, rendererSetting, which starts at zero.
 */
final class RendererSettingHolder {
	static int rendererSetting;
}
