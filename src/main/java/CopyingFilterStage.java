/**
 * When enabled, builds a SoftReferenceNode from the input's source, key and getValue result;
 * otherwise returns null.
 */
final class CopyingFilterStage extends FilterStage {
	@Override
	final ReferenceNode applyFilter(ReferenceNode input, boolean enabled) {
		if (!enabled)
			return null;
		return new SoftReferenceNode(input.source, input.getValue((byte) -85), input.key);
	}
}
