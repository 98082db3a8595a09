/**
 * The map hints (map functions) of the loaded region: per hint a packed position (x in bits 14-27,
 * y in bits 0-13) and an icon id; RenderReset.hintList names the hints shown.
 */
final class HintConfig {
	static HintConfig hintData;
	/**
	 * Unpack with x = p >>> 14 & 0x3fff and y = p & 0x3fff. Index i here and in hintIconIds
	 * describes the same hint.
	 */
	int[] packedPositions;
	int[] hintIconIds;
}
