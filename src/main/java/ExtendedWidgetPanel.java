/** The element of an extended sprite source (ExtendedLightLevel, a LightLevel); placed and drawn as WidgetPanel. */
final class ExtendedWidgetPanel extends WidgetPanel {
	ExtendedWidgetPanel(OpcodeCache cache, ExtendedLightLevel level) {
		super(cache, level);
	}
}
