/**
 * Holds a single static LinkedNode reference, tableNode, null until assigned.
 */
final class SinCosTables {
	static LinkedNode tableNode;
}
