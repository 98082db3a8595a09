final class UpdateCountHolder {
	static int updateCount;
}
