/*
 * Releases native libraries recorded in NativeLibraries.loadedLibraries by opening ClassLoader's
 * private nativeLibraries list through reflection and finalizing the matching entries.
 * LibraryFileHolder.files maps each library name to the File whose canonical path identifies its
 * entry, and each map value is a Class whose loader owns that list. The method rebuilds
 * loadedLibraries from a copy, so any library whose release throws stays listed for a later call.
 * Instances only hold size and offset arrays, and getRevision reads RevisionHolder.revision.
 */
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class CacheBaseSub2 extends CacheBase {

	int[] offsets;
	
	/**
	 * Starts at -1; getRevision sets it to 20 when called with any argument but -1.
	 */
	static int delayTicks = -1;
	static int releaseFileHandlesCalls;
	static int unusedCounter = 0;
	int[] sizes;
	static float speed;
	static int getRevisionCalls;

	/** Returns the revision from the revision holder. */
	static final int getRevision(int i) {
		++getRevisionCalls;
		if (i != -1) {
			delayTicks = 20;
		}
		return RevisionHolder.revision;
	}

	/**
	 * width and height are not kept; the two arrays are stored by reference, not copied.
	 */
	CacheBaseSub2(int width, int height, int[] sizes, int[] offsets) {
		this.sizes = sizes;
		this.offsets = offsets;
	}

    /**
     * Unloads the native libraries listed in NativeLibraries.loadedLibraries through reflection
     * and keeps only those that could not be released; returns true once none remain.
     */
    static final boolean releaseFileHandles(int guard) {
        // A non-zero guard first runs a complete pass with 0 and then a second pass of its own, so
        // the counter rises by two.
        if (guard != 0) {
            releaseFileHandles(0);
        }
        ++releaseFileHandlesCalls;
        // Work on a copy: entries leave it only after their release succeeds, and the copy
        // replaces loadedLibraries at the end even if reflection fails.
        Hashtable preservedLibraries = new Hashtable();
        Enumeration enumLibraries = NativeLibraries.loadedLibraries.keys();
        while (enumLibraries.hasMoreElements()) {
            Object key = enumLibraries.nextElement();
            preservedLibraries.put(key, NativeLibraries.loadedLibraries.get(key));
        }
        try {
            final Class<?> accessibleClass = Class.forName("java.lang.reflect.AccessibleObject");
            final Class<?> classLoaderClass = Class.forName("java.lang.ClassLoader");
            // If ClassLoader has no such field, the exception reaches the outermost catch, nothing
            // is removed, and the result is true only if the map was already empty.
            final Field nativeLibrariesField = classLoaderClass.getDeclaredField("nativeLibraries");
            final Method setAccessibleMethod = accessibleClass.getDeclaredMethod("setAccessible", boolean.class);
            setAccessibleMethod.invoke(nativeLibrariesField, Boolean.TRUE);
            try {
                Enumeration libNames = NativeLibraries.loadedLibraries.keys();
                while (libNames.hasMoreElements()) {
                    String libName = (String) libNames.nextElement();
                    try {
                        File libFile = (File) LibraryFileHolder.files.get(libName);
                        // Each map value is cast to Class, and the list read is the one held by
                        // that class's own loader.
                        final Vector<?> vector = (Vector<?>) nativeLibrariesField
                                .get(((Class<?>) NativeLibraries.loadedLibraries.get(libName))
                                        .getClassLoader());
                        for (int i = 0; i < vector.size(); i++) {
                            try {
                                final Object object = vector.elementAt(i);
                                final Field nameField = object.getClass().getDeclaredField("name");
                                setAccessibleMethod.invoke(nameField, Boolean.TRUE);
                                try {
                                    String s = (String) nameField.get(object);
                                    // Entries match by name against the library file's canonical
                                    // path, ignoring case; a missing File makes getCanonicalPath
                                    // throw, which the enclosing catch absorbs, leaving the
                                    // library listed.
                                    if (s != null && s.equalsIgnoreCase(libFile.getCanonicalPath())) {
                                        final Field handleField = object
                                                .getClass().getDeclaredField("handle");
                                        final Method finalizeMethod = object
                                                .getClass().getDeclaredMethod("finalize");
                                        setAccessibleMethod.invoke(handleField, Boolean.TRUE);
                                        setAccessibleMethod.invoke(finalizeMethod, Boolean.TRUE);
                                        try {
                                            finalizeMethod.invoke(object);
                                            handleField.set(object, new Integer(0));
                                            // Removal happens only after finalize and the handle
                                            // reset both succeed.
                                            preservedLibraries.remove(libName);
                                        } catch (Throwable t) {
                                            /* ignore finalize failure */
                                        }
                                        // Access is switched back off whether or not the release
                                        // succeeded, since the release has its own try.
                                        setAccessibleMethod.invoke(finalizeMethod, Boolean.FALSE);
                                        setAccessibleMethod.invoke(handleField, Boolean.FALSE);
                                    }
                                } catch (Throwable t) {
                                    /* ignore failure to read or release this entry */
                                }
                                setAccessibleMethod.invoke(nameField, Boolean.FALSE);
                            } catch (Throwable t) {
                                /* ignore field access failure */
                            }
                        }
                    } catch (Throwable t) {
                        /* ignore cleanup failure */
                    }
                }
            } catch (Throwable t) {
                /* ignore enumeration failure */
            }
            setAccessibleMethod.invoke(nativeLibrariesField, Boolean.FALSE);
        } catch (Throwable t) {
            /* ignore reflection failure */
        }
        NativeLibraries.loadedLibraries = preservedLibraries;
        return NativeLibraries.loadedLibraries.isEmpty();
    }

}
