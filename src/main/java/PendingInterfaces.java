final class PendingInterfaces {
	static InterfaceDefinition pendingInterface;
}
