// Stand-in for jagdx.D3DPRESENT_PARAMETERS.
package jagdx;

import java.awt.Canvas;

public final class D3DPRESENT_PARAMETERS {
	public final Canvas DeviceWindow;
	public int BackBufferWidth;
	public int BackBufferHeight;
	public int BackBufferFormat;
	public int MultiSampleType;
	public int MultiSampleQuality;
	public boolean Windowed;
	public boolean EnableAutoDepthStencil;
	public int AutoDepthStencilFormat;
	public int PresentationInterval;

	public D3DPRESENT_PARAMETERS(Canvas canvas) {
		DeviceWindow = canvas;
	}
}
