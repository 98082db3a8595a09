/** A cached noise permutation table (512 entries). */
final class PermutationNode extends LinkedNode {
	/** Interface whose load is reported on the next update pass. */
	static InterfaceDefinition pendingDefinition;
	final byte[] values;

	PermutationNode(byte[] values) {
		this.values = values;
	}
}
