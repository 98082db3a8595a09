final class InterfaceStateHolder {
	static int openRootInterface;
}
