// Stand-in for jaclib's memory source (the native library is not available): anything whose bytes can be handed to a native call by address.
package jaclib.memory;

public interface Source {
	long getAddress();
}
