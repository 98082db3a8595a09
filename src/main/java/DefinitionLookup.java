/** Emitter type by id for the native model (the loader is TileLookup.lookup; kept as a name of it until NativeModel can point there). */
final class DefinitionLookup {
	static final SequenceFrame lookup(int id, byte guard) {
		// The arguments are passed in the loader's order, guard first.
		return TileLookup.lookup(guard, id);
	}
}
