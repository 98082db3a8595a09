/** Parameter type of Evaluator.evaluate only; Evaluator has no subclasses and nothing makes one. */
final class HomeNode {
}
