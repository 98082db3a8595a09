/** A quick-chat parameter type resolved through an enum (TextResolver); not identified yet. */
final class EnumConfigHolder {
	static LaunchConfig enumConfigA;
}
