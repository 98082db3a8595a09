// Stand-in for jagdx.D3DADAPTER_IDENTIFIER.
package jagdx;

public final class D3DADAPTER_IDENTIFIER {
	/**
	 * A fixed text here, where Direct3D reports the adapter driver's own description.
	 */
	public String Description = "Stand-in Direct3D adapter";
	public int VendorID;
	public long DriverVersion;
}
