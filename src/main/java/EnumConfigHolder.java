/** A quick-chat parameter type resolved through an enum (TextResolver). */
final class EnumConfigHolder {
	static LaunchConfig enumConfigA;
}
