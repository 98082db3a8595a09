/**
 * The setting a type-6 varbit copies its value into.
 */
final class VarTypeSixSetting {
	static int value;
}
