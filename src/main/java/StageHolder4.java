final class StageHolder4 {
	static ProgressLoader loader2;
}
