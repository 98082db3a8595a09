// Stand-in for the Microsoft VM's DirectDraw surface description (com.ms.directX).
package com.ms.directX;

public final class DDSurfaceDesc {
	public int width;
	public int height;
	public int rgbBitCount;
	public int refreshRate;
}
