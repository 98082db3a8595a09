// Stand-in for jagdx.IDirect3DEventQuery: the stand-in device finishes its work at once, so an issued query is signaled.
package jagdx;

public final class IDirect3DEventQuery {
	private boolean issued;

	public int Issue() {
		issued = true;
		return 0;
	}

	/** 0 (S_OK) once signaled, 1 (S_FALSE) before. */
	public int IsSignaled() {
		return issued ? 0 : 1;
	}

	/** Releases the query. */
	public int a(byte b) {
		issued = false;
		return 0;
	}
}
