final class WidgetTimers {
	/** Each game tick: the component under the mouse has been hovered one tick longer (GlArrayBuffer zeroes it when none is). */
	static void tick(boolean guard) {
		if (ChatState3.hoveredComponent != null)
			TooltipTimer.ticks++;
	}
}
