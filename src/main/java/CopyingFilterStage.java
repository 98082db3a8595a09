final class CopyingFilterStage extends FilterStage {
	@Override
	final FilterNode applyFilter(FilterNode input, boolean enabled) {
		if (!enabled)
			return null;
		// When enabled, input must not be null; its extra value is passed along.
		return new CopiedFilterNode(input.copyData(-95), input.extra);
	}
}
