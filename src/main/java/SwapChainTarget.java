import jagdx.IDirect3DSurface;

/**
 * The surfaces the Direct3D toolkit draws a canvas into: back buffer and depth-stencil.
 */
final class SwapChainTarget {
	private IDirect3DSurface backBuffer;
	private IDirect3DSurface depthStencil;

	SwapChainTarget(IDirect3DSurface backBuffer, IDirect3DSurface depthStencil) {
		this.backBuffer = backBuffer;
		this.depthStencil = depthStencil;
	}

	/** Whether both surfaces are held (false between release and restore). */
	final boolean isUsable(int check) {
		return backBuffer != null && depthStencil != null;
	}

	/** Presents the back buffer; a Direct3D result code. */
	final int present(int flags, byte check) {
		// Throws NullPointerException after release; check isUsable first.
		return backBuffer.Present(flags);
	}

	/** Releases the surfaces before a device reset. */
	final void release(int check) {
		if (backBuffer != null)
			backBuffer.a((byte) -93);
		if (depthStencil != null)
			depthStencil.a((byte) -93);
		// Nulling both makes a repeated release do nothing and keeps isUsable false until restore.
		backBuffer = null;
		depthStencil = null;
	}

	/** Takes the surfaces of the reset device. */
	final void restore(byte check, IDirect3DSurface depthStencil, IDirect3DSurface backBuffer) {
		this.depthStencil = depthStencil;
		this.backBuffer = backBuffer;
	}
}
