// Stand-in for jagdx.IDirect3DVertexShader: holds the shader's source.
package jagdx;

public final class IDirect3DVertexShader {
	final String source;

	IDirect3DVertexShader(String source) {
		this.source = source;
	}
}
