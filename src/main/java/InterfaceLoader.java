/**
 * Resolves packed interface ids to definitions in ComponentRegistry, loading a whole group on
 * demand. It also parses ids from text and declares abstract hooks that subclasses implement to
 * load data, create handlers, read sizes and flush.
 */
abstract class InterfaceLoader {
	static int cursorPosition;
	static int callCount904;
	static int callCount905;
	
	static final InterfaceDefinition getInterfaceDefinition(int interfaceId, byte b) {
		if (b != 71) {
			spareInt1139 = 80;
		}
		callCount904++;
		// For example, 0x00050003 is member 3 of group 5.
		int file = interfaceId >> 16;
		int member = 0xffff & interfaceId;
		if (ComponentRegistry.interfaceDefinitions == null || file < 0 || file >= ComponentRegistry.interfaceDefinitions.length) {
			return null;
		}
		if (ComponentRegistry.interfaceDefinitions[file] == null || member < 0 || member >= ComponentRegistry.interfaceDefinitions[file].length || ComponentRegistry.interfaceDefinitions[file][member] == null) {
			// A missing group or member triggers one group load and a recheck of the bounds; a
			// failed load gives null, and the loaded entry itself may still be null.
			boolean succeeded = CameraState.loadInterfaceGroup(file, 0);
			if (succeeded) {
				if (ComponentRegistry.interfaceDefinitions[file] == null || member < 0 || member >= ComponentRegistry.interfaceDefinitions[file].length) {
					return null;
				}
			} else {
				return null;
			}
		}
		return ComponentRegistry.interfaceDefinitions[file][member];
	}
	
	static final int lookupInterfaceId(int i, String text, int i_2_) {
		callCount905++;
		if (i_2_ != 0) {
			spareInt1140 = -123;
		}
		int result = RenderState.parseRadixInt(true, i, text, (byte) 70);
		return result;
	}
	
	public static void clearPacket(int i) {
		// Only the value 15628 clears the shared outgoingPacket.
		if (i == 15628) {
			outgoingPacket = null;
		}
	}
	
	static OutgoingPacket outgoingPacket = new OutgoingPacket(75, -1);
	static int spareInt1139 = 0;
	static int spareInt1140 = 0;
	
	abstract byte[] loadData(int i, int i_20_);
	
	abstract OpcodeTable23 createHandler(byte b);
	
	abstract int readSize(int i, boolean bool);
	
	abstract void flush(boolean bool, int i);
	
	public InterfaceLoader() {
	}
}
