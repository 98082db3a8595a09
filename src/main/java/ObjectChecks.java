final class ObjectChecks {
	/** True when the loc's definition has no models, so it draws nothing. */
	static final boolean isEmptyObjectDef(SceneObject object, int check) {
		// Looks up the definition by the loc's type id on every call.
		return ClearKeyEvents.definitionCache.loadEntry(object.getTypeId(-5582), (byte) 64).modelIds == null;
	}
}
