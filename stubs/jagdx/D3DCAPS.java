// Stand-in for jagdx.D3DCAPS: the stand-in device reports a Direct3D 9 card with the features the toolkit asks for.
package jagdx;

public final class D3DCAPS {
	public int RasterCaps = 0x1000000;
	public int MaxSimultaneousTextures = 4;
	public int TextureOpCaps = 0x2 | 0x8 | 0x40 | 0x200 | 0x2000000;
	public int SrcBlendCaps = 0x2 | 0x10 | 0x20;
	public int DestBlendCaps = 0x2 | 0x10 | 0x20;
	public int MaxActiveLights = 8;
	public int MaxStreams = 16;
	public int DevCaps = 0x100000;
	public int TextureCaps = 0x4000 | 0x10000 | 0x2000 | 0x800;
	public int VertexShaderVersion = 0xfffe0200;
}
