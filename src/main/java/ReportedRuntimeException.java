final class ReportedRuntimeException {
	// Replacement component arrays by interface id, drawn instead of the loaded ones.
	static InterfaceDefinition[][] overrideComponents = new InterfaceDefinition[1000][];
}
