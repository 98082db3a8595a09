/** Client cycles run since start. */
final class ClientCycle {
	static int cycles;
}
