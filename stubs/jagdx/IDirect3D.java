// Stand-in for jagdx.IDirect3D: one adapter in a 32-bit desktop mode that supports every format and
// multisample type asked for; devices it creates draw nothing.
package jagdx;

import jaclib.peer.vo;
import java.awt.Canvas;

public final class IDirect3D {
	private final vo context;

	private IDirect3D(vo context) {
		this.context = context;
		context.add(this);
	}

	/** Direct3DCreate9 with the given SDK version. */
	public static IDirect3D a(int sdkVersion, vo context) {
		return new IDirect3D(context);
	}

	/** The device capabilities of an adapter and device type. */
	public D3DCAPS a(int adapter, int deviceType) {
		return new D3DCAPS();
	}

	/** The adapter's current display mode. */
	public int a(int adapter, D3DDISPLAYMODE mode) {
		mode.Width = 1024;
		mode.Height = 768;
		mode.RefreshRate = 60;
		mode.Format = 22;
		return 0;
	}

	/** Creates a device on the canvas. */
	public IDirect3DDevice a(int adapter, int deviceType, Canvas canvas, int behaviour, D3DPRESENT_PARAMETERS parameters) {
		if (canvas == null)
			throw new gh("no window");
		return new IDirect3DDevice(context, parameters);
	}

	/** The adapter identifier. */
	public D3DADAPTER_IDENTIFIER b(int adapter, int flags) {
		return new D3DADAPTER_IDENTIFIER();
	}

	public int CheckDeviceType(int adapter, int deviceType, int displayFormat, int backBufferFormat, boolean windowed) {
		return 0;
	}

	public int CheckDeviceFormat(int adapter, int deviceType, int adapterFormat, int usage, int resourceType, int format) {
		return 0;
	}

	public int CheckDeviceMultiSampleType(int adapter, int deviceType, int format, boolean windowed, int samples) {
		return 0;
	}

	public int CheckDepthStencilMatch(int adapter, int deviceType, int adapterFormat, int renderTargetFormat, int depthStencilFormat) {
		return 0;
	}
}
