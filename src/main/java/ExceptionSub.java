/** Thrown when a frame cannot be presented (the display surface was lost). */
final class ExceptionSub extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
