/** Text added after the selected item or spell name in the menu (before " ->"). */
final class MenuSuffixHolder {
	/**
	 * Starts empty, so no suffix is added until this is set.
	 */
	static String suffixText = "";
}
