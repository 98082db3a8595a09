// Stand-in for jagdx.D3DDISPLAYMODE.
package jagdx;

public final class D3DDISPLAYMODE {
	public int Width;
	public int Height;
	public int RefreshRate;
	public int Format;
}
