// Stand-in for jagdx's device failure exception.
package jagdx;

public class gh extends RuntimeException {
	public gh(String message) {
		super(message);
	}
}
