/**
 * Abstract prioritised node whose subclasses implement evaluate on a HomeNode, and reset.
 */
abstract class Evaluator extends LinkedNode {
	int priority;

	abstract int evaluate(HomeNode home);

	abstract void reset();

	public Evaluator() {
	}
}
