/**
 * The setting a type-5 varbit copies its value into.
 */
final class VarTypeFiveSetting {
	static int value;
}
