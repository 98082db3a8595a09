final class RenderSettings {
	static int variantIndex;
	static int toolkitType;
	static int featureMask;
}
