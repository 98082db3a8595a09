// Stand-in for jagdx.IDirect3DVertexDeclaration: the elements it was created from.
package jagdx;

import java.util.List;

public final class IDirect3DVertexDeclaration {
	public final List<int[]> elements;

	IDirect3DVertexDeclaration(List<int[]> elements) {
		this.elements = elements;
	}
}
