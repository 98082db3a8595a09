// Stand-in for the Microsoft VM's DirectDraw display mode callback (com.ms.directX).
package com.ms.directX;

import com.ms.com.IUnknown;

public interface IEnumModesCallback {
	void onMode(DDSurfaceDesc desc, IUnknown unknown);
}
