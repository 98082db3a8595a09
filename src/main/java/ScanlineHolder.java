/**
 * The rows GlStateUtil.fillScanlines fills.
 */
final class ScanlineHolder {
	static int[][] scanlineTable;
}
