final class ConfigHolder2 {
	static ProgressTracker progressTracker;
}
