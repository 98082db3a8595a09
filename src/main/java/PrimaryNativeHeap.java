/*
 * Holds a jaclib NativeHeap created with the size given to the constructor, and releases it
 * through freeNativeHeap. Static helpers refresh a scene sub-entry from the object found on its
 * tile, build a server URL from the current build environment, and map a character to a lookup
 * value. Most methods bump a static counter each time they run. Several take a dummy-style
 * argument whose value only decides whether an extra helper call or a single self-call happens.
 */
import jaclib.memory.heap.NativeHeap;

final class PrimaryNativeHeap extends ConfigKeyTableAA {
    static int updateCount;
    static int charLookupCount;
    static int heapReleaseCount;
    NativeHeap nativeHeap;
    static MenuActionUtils menuActionUtils = new MenuActionUtils(4, 1);
    static Class sceneObjectClass;
    static int reserveCount;
    static int urlBuildCount;

    final void freeNativeHeap(int i) {
        heapReleaseCount++;
        // The heap's b() is called only for i of 57 or more; smaller values just increment the
        // counter.
        if (i >= 57)
            nativeHeap.b();
    }

    /**
     * Looks up the scene object matching subEntry's objectType (0 to 3) at its plane and tile,
     * then copies its id, shape and rotation into the entry, or resets them when no object is
     * found.
     */
    static final void updateSubEntry(SceneObjectEntry subEntry, byte dummy) {
        updateCount++;
        // With no tiles loaded the entry is left unchanged.
        if (SceneGraph.tiles != null) {
            SceneObject entity;
            if (subEntry.objectType == 0)
                entity = ((SceneObject) BoundaryObjects.find(subEntry.plane, subEntry.x, subEntry.z));
            else
                entity = null;
            // Any dummy of -19 or more also runs charToIndex, whose result is discarded.
            if (dummy >= -19)
                charToIndex(90, 52, '\uffc6');
            if (subEntry.objectType == 1)
                entity = ((SceneObject) WallDecorations.find(subEntry.plane, subEntry.x, subEntry.z));
            // sceneObjectClass is resolved on the first type-2 lookup and then reused from the
            // static field.
            if (subEntry.objectType == 2)
                entity = ((SceneObject) SceneObjectFactory.findSceneObject
                                                  (subEntry.plane, subEntry.x, subEntry.z,
                                                   (sceneObjectClass != null ? sceneObjectClass
                                                    : (sceneObjectClass
                                                       = (loadClassByName("SceneObject"))))));
            // The four type checks run in sequence, and a later match overwrites entity; any
            // objectType outside 0 to 3 leaves entity null.
            if (subEntry.objectType == 3)
                entity = ((SceneObject) ObjectDefinitionLoader.findGroundDecoration(subEntry.plane, subEntry.x,
                        subEntry.z));
            if (entity != null) {
                subEntry.objectId = entity.getTypeId(-5582);
                subEntry.shape = entity.getShape((byte) 60);
                subEntry.rotation = entity.getRotation(20377);
            } else {
                subEntry.objectId = -1;
                subEntry.shape = 0;
                subEntry.rotation = 0;
            }
        }
    }

    static final String buildServerUrl(int i) {
        urlBuildCount++;
        // The host label defaults to "www" and is replaced when the current environment matches
        // one of three build types, checked in this order.
        String serverHost = "www";
        if (ClientEnvironment.current == NetworkState.modeFlags)
            serverHost = "www-wtrc";
        else if (ClientEnvironment.current == ShaderState.qaBuild)
            serverHost = "www-wtqa";
        else if (BuildConfig.wipBuild == ClientEnvironment.current)
            serverHost = "www-wtwip";
        // A nonzero i calls buildServerUrl(0) once and discards the result, which only bumps
        // urlBuildCount again.
        if (i != 0) {
            buildServerUrl(0);
        }
        String param = "";
        // The "/p=" segment is added only when launch settings exist; otherwise the URL goes
        // straight from the affiliate id to the closing slash.
        if (LaunchParameters.settings != null)
            param = "/p=" + LaunchParameters.settings;
        // The URL is assembled as host label, the cache entry's name, the domain suffix, then
        // language, affiliate id, the optional settings segment and a trailing slash.
        return "http://" + serverHost + "." + ImageCache.cacheEntry.name + ".com/l="
               + ClientConstants2.language + "/a=" + LoginSettings.affiliateId + param + "/";
    }

    static public void clearLookupTable(byte dummy) {
        menuActionUtils = null;
        // A dummy of -12 or more recurses once with -122, which is below -12 and so stops the
        // recursion.
        if (dummy >= -12)
            clearLookupTable((byte) -122);
    }

    final static int charToIndex(int dummy, int i, char c) {
        charLookupCount++;
        // Lower-case and other characters map to code × 16; for example 'a' (97) gives 1552.
        int lookup = c << 4;
        // Upper and title case characters are lowered first and then get one added; for example
        // 'A' becomes 'a' and yields 97 × 16 + 1 = 1553.
        if (Character.isUpperCase(c) || Character.isTitleCase(c)) {
            c = Character.toLowerCase(c);
            lookup = (c << 4) - -1;
        }
        // When i is 0 the character ñ, including an upper-case Ñ already lowered above, returns
        // 1762 instead of the computed value.
        if (c == '\u00f1' && i == 0)
            lookup = 1762;
        // Any dummy other than 14088 also calls updateSubEntry with a null entry and 23.
        if (dummy != 14088)
            updateSubEntry(null, (byte) 23);
        return lookup;
    }

    PrimaryNativeHeap(int i) {
        nativeHeap = new NativeHeap(i);
    }

    static Class loadClassByName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Reports a missing class as an Error carrying the original message, so callers need
            // no checked-exception handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
