final class ViewStackHead {
	/** The top of the view stack (ViewState.pushState). */
	static ViewState activeView;
}
