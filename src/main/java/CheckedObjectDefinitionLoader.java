/**
 * Tests whether a position holds only objects whose definitions pass
 * ObjectChecks.isEmptyObjectDef. It looks up the boundary object, a SceneObject-class scene object
 * and the ground decoration at the same coordinates. It also merges a throwable into a
 * ContextException, and resolves classes by name, rethrowing a missing class as
 * NoClassDefFoundError.
 */
class CheckedObjectDefinitionLoader extends ObjectDefinitionLoader2 {
	static int exceptionCount;
	static int lookupCount;
	static EntityLabelCache labelCache = new EntityLabelCache(16);
	static Class interfaceClass;

	/**
	 * The result starts true, so a position with no objects passes, and &= lets all three lookups
	 * run even after one fails. Each lookup receives (x, z, y), not the parameter order. A mode
	 * other than 7913 also drops labelCache.
	 */
	static final boolean checkAllLookups(int x, int y, int z, int mode) {
		lookupCount++;

		SceneObject first = (SceneObject) BoundaryObjects.find(x, z, y);
		if (mode != 7913) {
			labelCache = null;
		}

		boolean result = true;
		if (first != null) {
			result &= ObjectChecks.isEmptyObjectDef(first, -127);
		}

		SceneObject second = (SceneObject) SceneObjectFactory.findSceneObject(x, z, y,
				interfaceClass != null ? interfaceClass : (interfaceClass = classForName("SceneObject")));
		if (second != null) {
			result &= ObjectChecks.isEmptyObjectDef(second, -95);
		}

		SceneObject third = (SceneObject) ObjectDefinitionLoader.findGroundDecoration(x, z, y);
		if (third != null) {
			result &= ObjectChecks.isEmptyObjectDef(third, -85);
		}

		return result;
	}

	public static void releaseCache(int key) {
		labelCache = null;
		if (key != -2) {
			checkAllLookups(-13, 5, 68, -43);
		}
	}

	/**
	 * An existing ContextException is reused with the new text appended after a space, e.g.
	 * context "a" plus "b" becomes "a b". Any other throwable is wrapped in a new one.
	 */
	static final ContextException wrapWithContext(Throwable e, String s) {
		exceptionCount++;

		ContextException wrapped;
		if (e instanceof ContextException) {
			wrapped = (ContextException) e;
			wrapped.context = wrapped.context + ' ' + s;
		} else {
			wrapped = new ContextException(e, s);
		}

		return wrapped;
	}

	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
