/*
 * Implements the accelerated toolkit on Direct3D. createToolkit checks adapter 0's capabilities
 * and picks a sample count and back-buffer and depth formats through configurePresentParameters.
 * It then creates the device and wraps it in a toolkit. Per-unit sampler and stage state is
 * mirrored in arrays, so redundant device writes are skipped; applyDefaultRenderState resets the
 * device and those arrays together. Drawing happens inside an open scene: the constructor begins
 * one, and commit ends it, optionally stretches the frame, presents and begins the next. Sun and
 * secondary light occupy light slots 0 and 1 and point lights fill slots from 2 upward.
 */
import jaclib.peer.vo;

import jagdx.D3DADAPTER_IDENTIFIER;
import jagdx.D3DCAPS;
import jagdx.D3DDISPLAYMODE;
import jagdx.D3DLIGHT;
import jagdx.D3DPRESENT_PARAMETERS;
import jagdx.GeometryBuffer;
import jagdx.IDirect3D;
import jagdx.IDirect3DDevice;
import jagdx.IDirect3DEventQuery;
import jagdx.IDirect3DSurface;
import jagdx.PixelBuffer;
import jagdx.gh;
import jagdx.te;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Rectangle;

public final class DirectXToolkit extends AcceleratedToolkit
{
	boolean supportsNonPowerOfTwo;
	boolean supportsMipmaps;
	GeometryBuffer geometryBuffer;
	D3DCAPS deviceCaps;
	private D3DLIGHT secondaryLight;
	PixelBuffer pixelBuffer;
	private D3DLIGHT sunLight;
	private int adapterIndex;
	private int deviceType;
	private D3DPRESENT_PARAMETERS presentParameters;
	/**
	 * Candidate back-buffer formats, tried in array order by configurePresentParameters; the first
	 * one passing every device check is used.
	 */
	private static int[] backBufferFormats = { 22, 23 };
	private IDirect3D direct3d;
	/**
	 * Last texture-transform flags written per unit (values from mapTexGen), so
	 * updateTextureTransform rewrites stage state 24 only when the value changes.
	 */
	private int[] textureTransformFlags;
	IDirect3DDevice device;
	/**
	 * Candidate depth-stencil formats, tried in order for each accepted back-buffer format; the
	 * first one matching that format is paired with it.
	 */
	private static int[] depthStencilFormats = { 77, 80 };
	private D3DLIGHT pointLight;
	/**
	 * Per unit, whether sampler state 7 currently holds a nonzero mip filter; compared with a
	 * texture's mipmapped flag before rewriting.
	 */
	private boolean[] mipFilterEnabled;
	/**
	 * Per unit, whether a texture is bound; when false, updateAlphaOperation and
	 * updateColourOperation write 1 instead of the mapped operation.
	 */
	private boolean[] textureBound;
	private SwapChainTarget swapChainTarget;
	/**
	 * Cleared whenever a light colour, ambient value or the default state changes; uploadLights
	 * pushes lights 0 and 1 to the device only while it is false.
	 */
	private boolean lightsUploaded = false;
	/**
	 * Per-unit cache of the U address mode: true means value 1 was last written, false means value
	 * 3; addressVWrap does the same for V.
	 */
	private boolean[] addressUWrap;
	private boolean[] addressVWrap;
	/**
	 * Filter mode last written to sampler states 5 and 6 of each unit, so a bind with the same
	 * mode skips those writes.
	 */
	private FilterMode[] filterModes;
	/**
	 * Consecutive commits that found the swap chain unusable; reset to 0 by any usable frame, and
	 * commit throws once it exceeds 50.
	 */
	private int lostFrameCount = 0;
	/**
	 * Scratch buffer for transposed matrices, static and therefore shared by every instance; the
	 * identity branches below fill all 16 entries before SetTransform reads it.
	 */
	private static float[] matrixBuffer = new float[16];
	vo jaclibContext;
	boolean supportsCubeMaps;
	/**
	 * Offscreen copy of the rendered frame used by presentStretchFrame; its size is kept in the
	 * two fields below, both 0 when no surface is held.
	 */
	private IDirect3DSurface stretchSurface;
	private int stretchSurfaceWidth;
	private int stretchSurfaceHeight;

	@Override
	final void setDithering(boolean enabled) {
		/* empty */
	}

	/**
	 * Leaves units with nothing bound untouched; after clearing, both stage operations are
	 * rewritten, and with textureBound false they fall back to 1.
	 */
	@Override
	final void unbindTexture(int i) {
		if (i < 2)
			setVertexLayout((byte) 84, null);
		if (textureBound[activeTextureUnit]) {
			textureBound[activeTextureUnit] = false;
			device.SetTexture(activeTextureUnit, null);
			updateAlphaOperation(-113);
			updateColourOperation(true);
		}
	}

	/** Ground textures by texture id, made from the texture source's pixels when first bound. */
	private final java.util.HashMap<Integer, D3DTexture2D> groundTextures = new java.util.HashMap<Integer, D3DTexture2D>();

	/**
	 * Ground textures are built lazily and then cached by id. Negative ids and ids that
	 * owner.isInBounds rejects leave the texture null, which is still passed to bindResource.
	 */
	@Override
	final void bindTexture(byte check, int textureId, boolean wrapU, boolean wrapV) {
		D3DTexture2D texture = textureId < 0 ? null : groundTextures.get(textureId);
		if (texture == null && textureId >= 0 && owner.isInBounds(textureId, 82)) {
			TerrainTile material = owner.getTile(-127, textureId);
			// Fixed-size materials always use 64x64 pixels; the others use the toolkit's
			// textureSize, so a change to textureSize affects only textures built afterwards.
			int size = material.fixedSize ? 64 : textureSize;
			int[] pixels = material.usePackedPixels ? owner.createIndexBuffer(true, size, 0.7F, size, textureId, false)
					: owner.createVertexData(true, 0.7F, 0, size, size, textureId);
			texture = new D3DTexture2D(this, size, size, material.mipmapped != 0, pixels, 0, 0);
			groundTextures.put(textureId, texture);
		}
		// Wrap flags come from the caller on every bind, because one cached texture may be drawn
		// with different wrapping.
		if (texture != null)
			texture.setWrap(wrapU, (byte) -68, wrapV);
		bindResource(texture, -2);
	}

	/**
	 * Binds through the key-7 path, then forces both address modes to wrap (value 1), since volume
	 * textures have no per-texture wrap flags here.
	 */
	final void bindVolumeTexture(int i, D3DVolumeTexture texture) {
		bindTexture((BaseTexture) texture, 7);
		if (!addressUWrap[activeTextureUnit]) {
			device.SetSamplerState(activeTextureUnit, 1, 1);
			addressUWrap[activeTextureUnit] = true;
		}
		if (!addressVWrap[activeTextureUnit]) {
			device.SetSamplerState(activeTextureUnit, 2, 1);
			addressVWrap[activeTextureUnit] = true;
		}
		i = -115 / ((i - -2) / 43);
	}

	
	/**
	 * Maps a texture argument to a stage argument code: TEXTURE 2, DIFFUSE 0, CURRENT 1, FACTOR 3.
	 * Any other value, including null, ends in IllegalArgumentException.
	 */
	private static final int mapFilterMode(boolean check, TextureArgument argument) {
		if (argument == TextureArgument.TEXTURE)
			return 2;
		if (argument == TextureArgument.DIFFUSE)
			return 0;
		if (TextureArgument.CURRENT == argument)
			return 1;
		if (TextureArgument.FACTOR == argument)
			return 3;
		if (check)
			mapPrimitiveType(null, -116);
		throw new IllegalArgumentException();
	}

	
	/**
	 * Each capability check below throws a RuntimeException with an empty message when it fails.
	 * Among the requirements are at least two simultaneous textures, at least five streams, and a
	 * MaxActiveLights that is either not positive or at least 2. Several raster, texture-operation
	 * and blend capability bits are also required, with the blend bits tested on the AND of the
	 * source and destination caps.
	 */
	static final DisplayTarget createToolkit(Canvas canvas, MeshSource meshSource, OpcodeCache opcodeCache, Integer sampleCount) {
		DirectXToolkit toolkit = null;
		try {
			int adapter = 0;
			int type = 1;
			vo context = new vo();
			IDirect3D direct3d = IDirect3D.a((int) -2147483616, (vo) context);
			D3DCAPS caps = direct3d.a(adapter, type);
			if ((0x1000000 & caps.RasterCaps) != 0) {
				if (caps.MaxSimultaneousTextures >= 2) {
					if ((caps.TextureOpCaps & 0x2) != 0) {
						if ((0x8 & caps.TextureOpCaps) != 0) {
							if ((0x40 & caps.TextureOpCaps) != 0) {
								if ((0x200 & caps.TextureOpCaps) != 0) {
									if ((caps.TextureOpCaps & 0x2000000) != 0) {
										if ((0x10 & (caps.SrcBlendCaps
												& caps.DestBlendCaps)) != 0) {
											if ((0x20 & (caps.SrcBlendCaps
													& caps.DestBlendCaps)) != 0) {
												if ((0x2 & (caps.SrcBlendCaps
														& caps.DestBlendCaps)) != 0) {
													if (caps.MaxActiveLights <= 0
															|| caps.MaxActiveLights >= 2) {
														if (5 <= caps.MaxStreams) {
															D3DPRESENT_PARAMETERS parameters
																	= new D3DPRESENT_PARAMETERS(canvas);
															// sampleCount must be non-null; its value is only
															// the starting point, because
															// configurePresentParameters may settle on fewer
															// samples.
															if (!(configurePresentParameters(adapter,
																	parameters, (sampleCount.intValue()),
																	type, direct3d, -110)))
																throw new RuntimeException("");
															else {
																parameters.Windowed = true;
																parameters.PresentationInterval
																	= -2147483648;
																parameters.EnableAutoDepthStencil
																	= true;
																int flags = 2;
																// The creation flags start at 2 and gain 0x10 when
																// the listed DevCaps bit is present.
																if ((caps.DevCaps & 0x100000) != 0)
																	flags |= 0x10;
																IDirect3DDevice device = null;
																// Creation is tried with 0x40 first and, if that
																// throws gh, once more with 0x20; a failure on the
																// retry propagates to the outer catch.
																try {
																	device = direct3d.a(adapter, type, canvas,
																		0x40 | flags, parameters);
																} catch (gh deviceFailure) {
																	// retry with the other vertex processing flag
																	device = direct3d.a(adapter, type, canvas,
																		flags | 0x20, parameters);
																}
																SwapChainTarget target
																	= new SwapChainTarget(device.b(0),
																		device.b());
																toolkit
																	= new DirectXToolkit
																		(adapter, type, canvas, context, direct3d,
																				device, target,
																				parameters,
																				caps, meshSource, opcodeCache, sampleCount.intValue());
																// initialise runs after construction, so a failure
																// inside it reaches the catch below with toolkit
																// already assigned.
																toolkit.initialise(false);
																return toolkit;
															}
														} else
															throw new RuntimeException("");
													} else
														throw new RuntimeException("");
												} else {
													throw new RuntimeException("");
												}
											} else {
												throw new RuntimeException("");
											}
										} else {
											throw new RuntimeException("");
										}
									} else {
										throw new RuntimeException("");
									}
								} else {
									throw new RuntimeException("");
								}
							} else {
								throw new RuntimeException("");
							}
						} else {
							throw new RuntimeException("");
						}
					} else {
						throw new RuntimeException("");
					}
				} else {
					throw new RuntimeException("");
				}
			} else {
				throw new RuntimeException("");
			}
		} catch (RuntimeException exception) {
			// toolkit is non-null only if construction succeeded, so markDirty runs only for a
			// partly initialised toolkit before the exception is rethrown.
			if (null != toolkit)
				toolkit.markDirty();
			throw exception;
		}
	}

	
	/**
	 * Searches for the largest workable sample count at or below wantedSamples, skipping 1. For
	 * wanted 4 the order is 4, 3, 2, 0. For each count it tries back-buffer formats in order, and
	 * for each accepted one the depth formats in order. The first fully accepted pair fills
	 * parameters. Any Throwable gives false and leaves parameters unchanged.
	 */
	private static final boolean configurePresentParameters(int adapterIndex, D3DPRESENT_PARAMETERS parameters,
														   int wantedSamples, int deviceType, IDirect3D d3d, int sentinel) {
		try {
			int backBufferFormat = 0;
			int depthStencilFormat = 0;
			int sampleCount = 0;
			if (sentinel > -20)
				mapAddressMode(null, (byte) -99);
			D3DDISPLAYMODE ddisplaymode = new D3DDISPLAYMODE();
			// Returns false straight away, without touching parameters, depending on te.a applied
			// with key 112 to the display-mode query result.
			if (te.a((byte) 112, d3d.a(adapterIndex, ddisplaymode)))
				return false;
			// try sample counts from the wanted one downwards, skipping 1
			search:
			for (; wantedSamples >= 0; wantedSamples--) {
				if (wantedSamples == 1)
					continue ;
				sampleCount = 0 + wantedSamples;
				for (int bbIndex = 0; bbIndex < backBufferFormats.length; bbIndex++) {
					if (d3d.CheckDeviceType(adapterIndex, deviceType, ddisplaymode.Format, backBufferFormats[bbIndex], true) != 0)
						continue ;
					if (0 != d3d.CheckDeviceFormat(adapterIndex, deviceType, ddisplaymode.Format, 1, 1, backBufferFormats[bbIndex]))
						continue ;
					// A count of 0 skips both multisample checks, so the final pass succeeds with
					// any format pair that passes the plain format checks.
					if (0 != wantedSamples && d3d.CheckDeviceMultiSampleType(adapterIndex, deviceType, backBufferFormats[bbIndex], true, sampleCount) != 0)
						continue ;
					for (int dsIndex = 0; dsIndex < depthStencilFormats.length; dsIndex++) {
						if (0 != d3d.CheckDeviceFormat(adapterIndex, deviceType, ddisplaymode.Format, 2, 1, depthStencilFormats[dsIndex]))
							continue ;
						if (d3d.CheckDepthStencilMatch(adapterIndex, deviceType, ddisplaymode.Format, backBufferFormats[bbIndex], depthStencilFormats[dsIndex]) != 0)
							continue ;
						if (0 != wantedSamples && d3d.CheckDeviceMultiSampleType(adapterIndex, deviceType, depthStencilFormats[dsIndex], true, sampleCount) != 0)
							continue ;
						backBufferFormat = backBufferFormats[bbIndex];
						depthStencilFormat = depthStencilFormats[dsIndex];
						break search;
					}
				}
			}
			// If the loop runs out, wantedSamples ends at -1, so this test tells a successful
			// break apart from exhaustion.
			if (0 <= wantedSamples && backBufferFormat != 0 && depthStencilFormat != 0) {
				parameters.MultiSampleType = sampleCount;
				parameters.BackBufferFormat = backBufferFormat;
				parameters.MultiSampleQuality = 0;
				parameters.AutoDepthStencilFormat = depthStencilFormat;
				return true;
			}
			return false;
		} catch (Throwable throwable) {
			return false;
		}
	}

	/**
	 * Proceeds only when TestCooperativeLevel returns 0 or the other listed code. The stretch
	 * surface, device resources and the swap-chain target are released before Reset and restored
	 * after it, and default render state is then reapplied. Returns true only when both parameter
	 * selection and Reset succeed.
	 */
	private final boolean resetDevice(int i) {
		int statusCode = device.TestCooperativeLevel();
		if (statusCode == 0 || statusCode == -2005530519) {
			SwapChainTarget target = (SwapChainTarget) this.activeSurface;
			releaseStretchSurface();
			releaseDeviceResources(-116);
			target.release(88);
			// Zero back-buffer sizes make windowed Direct3D take the size from the window's client
			// area, so a reset after a resize picks up the new size.
			presentParameters.BackBufferHeight = 0;
			presentParameters.BackBufferWidth = 0;
			if (configurePresentParameters(adapterIndex, presentParameters, antialiasingSamples, deviceType, direct3d, -103) && te.a(2005530599, (device.Reset(presentParameters)))) {
				target.restore((byte) 90, device.b(), device.b(0));
				restoreDeviceResources((byte) -29);
				applyDefaultRenderState(true);
				return true;
			}
		}
		if (i > -110)
			deviceCaps = null;
		return false;
	}

	
	/**
	 * Maps a combine operation to a stage operation code: REPLACE 2, MODULATE 4, LERP 26, ADD 7,
	 * SUBTRACT 10. Keys other than 34 return -121, and an unknown operation throws.
	 */
	private static final int mapTextureAddress(ClientState operation, int i) {
		if (i != 34)
			return -121;
		if (operation == CombineOperation.REPLACE)
			return 2;
		if (operation == CombineOperation.MODULATE)
			return 4;
		if (operation == CombineOperation.LERP)
			return 26;
		if (CombineOperation.ADD == operation)
			return 7;
		if (operation == CombineOperation.SUBTRACT)
			return 10;
		throw new IllegalArgumentException();
	}

	@Override
	final synchronized void flush(int i) {
		// The context call runs before the base flush, under the same lock.
		jaclibContext.a((byte) 13);
		super.flush(i);
	}

	/**
	 * Without an override, fog ends fogOffset short of the draw distance and begins fogDepth
	 * before that, but never nearer than nearPlane. For example, drawDistance 3000, fogOffset 200
	 * and fogDepth 1000 give end 2800 and start 1800, before FogProfile.adjustStart adjusts the
	 * start.
	 */
	@Override
	final void updateFog(byte b) {
		if (!fogOverridden) {
			fogEnd = drawDistance + -fogOffset;
			fogStart = fogEnd - fogDepth;
			if (nearPlane > fogStart)
				fogStart = nearPlane;
			fogStart = FogProfile.adjustStart(fogStart, fogEnd, nearPlane);
			device.a(36, fogStart);
			device.a(37, fogEnd);
			device.SetRenderState(34, fogColour);
		} else {
			// The override path uses a fixed 0 to 1 range with the override colour, whatever the
			// distances are.
			device.a(36, 0.0F);
			device.a(37, 1.0F);
			device.SetRenderState(34, overrideFogColour);
		}
		if (b != -60)
			matrixBuffer = null;
	}

	@Override
	final PlanarTexture createByteTexture(int width, byte[] pixels, int height, PixelFormat format, boolean unsupported, boolean mipmapped,
									  int offset, int scanline) {
		if (unsupported)
			return null;
		return new D3DTexture2D(this, format, height, width, mipmapped, pixels, scanline, offset);
	}

	@Override
	final void setTexCoordSource(int i, TexCoordSource source) {
		if (i != 14433)
			updateScissor((byte) -7);
		int flags = 0;
		// Sources other than the three camera sources leave flags at 0. The unit index is ORed in,
		// so the unit reads its own coordinate set; for example, unit 1 with CAMERA_POSITION
		// writes 131072 | 1 = 131073.
		if (TexCoordSource.CAMERA_NORMAL == source)
			flags = 65536;
		else if (source == TexCoordSource.CAMERA_POSITION)
			flags = 131072;
		else if (source == TexCoordSource.CAMERA_REFLECTION)
			flags = 196608;
		device.SetTextureStageState(activeTextureUnit, 11, flags | activeTextureUnit);
	}

	@Override
	final PlanarTexture createFloatTexture(boolean mipmapped, int width, int height, PixelFormat format, byte b, int offset, int scanline,
									  float[] data) {
		if (b != 106)
			return null;
		return null;
	}

	@Override
	final void updateAlphaTest(byte b) {
		b = (byte) (13 / ((b - 20) / 43));
		device.a(15, alphaTestEnabled);
	}

	@Override
	final int getHeight() {
		return 0;
	}

	
	/**
	 * Maps a filter mode to the sampler filter code: LINEAR 2, POINT 1; anything else throws.
	 * bindTexture also uses this code for the mip filter.
	 */
	private static final int mapAddressMode(FilterMode mode, byte b) {
		if (FilterMode.LINEAR == mode)
			return 2;
		if (FilterMode.POINT == mode)
			return 1;
		if (b != 56)
			mapTextureAddress(null, 22);
		throw new IllegalArgumentException();
	}

	@Override
	final void updateDepthTest(int i) {
		device.a(7, depthTestEnabled);
		if (i >= -23)
			depthStencilFormats = null;
	}

	@Override
	final ToolkitInfo getInfo() {
		// Reports vendor id, description and driver version of the adapter chosen at creation.
		D3DADAPTER_IDENTIFIER identifier = direct3d.b(adapterIndex, 0);
		return new ToolkitInfo(identifier.VendorID, "Direct3D", 9, identifier.Description,
			identifier.DriverVersion);
	}

	/**
	 * Writes the same sampler values to every unit and sets the caches to match. Value 0 on state
	 * 7 corresponds to mipFilterEnabled false, value 2 on states 5 and 6 to LINEAR (the code
	 * mapAddressMode returns for it), and value 1 on states 1 and 2 to wrap true. Changing one
	 * side without the other would make later binds skip needed writes.
	 */
	@Override
	final void applyDefaultRenderState(boolean check) {
		if (!check)
			createPipeline(-41, true);
		for (int unit = 0; unit < textureUnitCount; unit++) {
			device.SetSamplerState(unit, 7, 0);
			device.SetSamplerState(unit, 6, 2);
			device.SetSamplerState(unit, 5, 2);
			device.SetSamplerState(unit, 1, 1);
			device.SetSamplerState(unit, 2, 1);
			filterModes[unit] = FilterMode.LINEAR;
			addressUWrap[unit] = addressVWrap[unit] = true;
			mipFilterEnabled[unit] = false;
			textureTransformFlags[unit] = 0;
		}
		device.SetTextureStageState(0, 6, 1);
		device.SetRenderState(9, 2);
		device.SetRenderState(23, 4);
		device.SetRenderState(25, 5);
		device.SetRenderState(24, 0);
		device.SetRenderState(22, 2);
		device.SetRenderState(147, 1);
		device.SetRenderState(145, 1);
		device.a(38, 0.95F);
		device.SetRenderState(140, 3);
		// Sun and secondary light get type 3 and the shared point light type 1. lightsUploaded is
		// cleared so the next uploadLights pushes them again.
		sunLight.SetType(3);
		secondaryLight.SetType(3);
		pointLight.SetType(1);
		lightsUploaded = false;
		super.applyDefaultRenderState(check);
	}

	@Override
	final ConfigKeyTableC transformVertex(ConfigKeyTableC start, ConfigKeyTableC end, float progress, ConfigKeyTableC other) {
		// Steps rather than interpolates: a progress below 0.5 returns start, and 0.5 or above
		// returns end. For example, 0.49 gives start and 0.5 gives end.
		return !(0.5F > progress) ? end : start;
	}

	/**
	 * Copies the requested rectangle of the back buffer into a new surface of the same size, then
	 * locks it into pixelBuffer. Returns null if either step is rejected by te.a; both surfaces
	 * get the a call in every case.
	 */
	@Override
	final int[] readPixels(int x, int y, int width, int height) {
		int[] pixels = null;
		IDirect3DSurface source = device.c(0);
		IDirect3DSurface dest = device.a(width, height, 21, 0, 0, true);
		if (te.a((int) 2005530599, (device.StretchRect(source, x, y, RendererReadback.right(x, width), RendererReadback.bottom(y, height), dest, 0, 0, width, height, 1)))
			&& te.a((int) 2005530599, (dest.LockRect(0, 0, width, height, 0, pixelBuffer)))) {
			pixels = new int[width * height];
			int row = pixelBuffer.getRowPitch();
			// With 4 bytes per pixel, a row pitch of exactly 4*width lets the rows be copied in
			// one pass. Otherwise each row is copied from its pitch offset; for example, width 100
			// with pitch 512 reads rows at bytes 0, 512, 1024 and so on.
			if (4 * width == row)
				pixelBuffer.b(pixels, 0, 0, height * width);
			else {
				for (int rowIndex = 0; rowIndex < height; rowIndex++)
					pixelBuffer.b(pixels, width * rowIndex, rowIndex * row, width);
			}
			dest.UnlockRect();
		}
		source.a((byte) -93);
		dest.a((byte) -84);
		return pixels;
	}

	/**
	 * Types 3 and 4 get Direct3D-specific pipelines, and every other type goes to the superclass;
	 * skip returns null before any of this.
	 */
	@Override
	final RenderPipeline createPipeline(int type, boolean skip) {
		if (skip)
			return null;
		switch (type) {
			default :
				return super.createPipeline(type, false);
			case 3 :
				return new GlRenderPipeline(this);
			case 4 :
				return new UnderwaterPipelineD3d(this, opcodeCache);
		}
	}

	@Override
	final VolumeTextureHandle createVolumeTexture(int width, int depth, int height, PixelFormat format, byte[] data, int i) {
		if (i <= 52)
			return null;
		return new D3DVolumeTexture(this, format, width, height, depth, data);
	}

	/**
	 * The | operator binds tighter than &&, so fog is on when it is enabled and supported and
	 * either fogDepth is non-negative or fog is overridden.
	 */
	@Override
	final void updateFogEnabled(byte b) {
		if (b == -46)
			device
				.a(28, fogEnabled && fogSupported && 0 <= fogDepth | fogOverridden);
	}

	@Override
	final void begin() {
		/* empty */
	}

	/**
	 * Only the blendB1 data type is accepted, mapping RGB 22, RGBA 21, ALPHA 28, LUMINANCE 50,
	 * LUMINANCE_ALPHA 51 and DEPTH 77; any other combination throws.
	 */
	static final int mapFormat(BlendMode dataType, PixelFormat format, int i) {
		if (i != 16)
			depthStencilFormats = null;
		if (BlendMode.blendB1 == dataType) {
			if (PixelFormat.RGB == format)
				return 22;
			if (format == PixelFormat.RGBA)
				return 21;
			if (PixelFormat.ALPHA == format)
				return 28;
			if (format == PixelFormat.LUMINANCE)
				return 50;
			if (format == PixelFormat.LUMINANCE_ALPHA)
				return 51;
			if (PixelFormat.DEPTH == format)
				return 77;
		}
		throw new IllegalArgumentException("");
	}

	/**
	 * The rectangles are ignored; the whole frame is presented through commit.
	 */
	@Override
	final void updateRegions(Rectangle[] rectangles, int i) throws DeviceLostException {
		commit();
	}

	private DirectXToolkit(int adapterIndex, int deviceType, Canvas canvas, 
						 vo jaclibContext, IDirect3D d3d,
						 IDirect3DDevice device, SwapChainTarget swapChainTarget, D3DPRESENT_PARAMETERS presentParameters, D3DCAPS deviceCaps, MeshSource meshSource, OpcodeCache opcodeCache, int samples) {
		super(canvas, swapChainTarget, meshSource, opcodeCache, samples, 0);
		this.deviceType = deviceType;
		this.deviceCaps = deviceCaps;
		this.adapterIndex = adapterIndex;
		this.swapChainTarget = swapChainTarget;
		this.jaclibContext = jaclibContext;
		this.device = device;
		this.presentParameters = presentParameters;
		this.direct3d = d3d;
		sunLight = new D3DLIGHT(this.jaclibContext);
		secondaryLight = new D3DLIGHT(this.jaclibContext);
		pointLight = new D3DLIGHT(this.jaclibContext);
		
		pixelBuffer = new PixelBuffer(this.jaclibContext);
		geometryBuffer = new GeometryBuffer(this.jaclibContext);

		new GeometryBuffer(this.jaclibContext);
		
		// Feature flags are taken from the capabilities already checked by createToolkit.
		supportsMipmaps = ((deviceCaps.TextureCaps & 0x4000) != 0);
		supportsCubeMaps = ((deviceCaps.TextureCaps & 0x10000) != 0);
		textureUnitCount = deviceCaps.MaxSimultaneousTextures;
		// A device that reports no light limit is treated as supporting 8 lights.
		maxLights = deviceCaps.MaxActiveLights <= 0 ? 8 : deviceCaps.MaxActiveLights;
		// Non-power-of-two sizes count as supported when TextureCaps bit 2 is clear.
		supportsNonPowerOfTwo = (2 & deviceCaps.TextureCaps) == 0;
		supportsVolumeTextures = (deviceCaps.TextureCaps & 0x2000) != 0;
		supportsProjectedTextures = (deviceCaps.TextureCaps & 0x800) != 0;
		// Multisampling is reported when samples were requested or when a 2-sample check on the
		// chosen back-buffer format succeeds.
		supportsMultisampling
			= antialiasingSamples > 0 || (this.direct3d.CheckDeviceMultiSampleType
								(this.adapterIndex, this.deviceType,
								 this.presentParameters
									 .BackBufferFormat,
									true, 2)
								== 0);
		// Every per-unit cache is sized to MaxSimultaneousTextures, which createToolkit required
		// to be at least 2; activeTextureUnit must stay below this length.
		addressUWrap = new boolean[textureUnitCount];
		filterModes = new FilterMode[textureUnitCount];
		textureTransformFlags = new int[textureUnitCount];
		mipFilterEnabled = new boolean[textureUnitCount];
		textureBound = new boolean[textureUnitCount];
		addressVWrap = new boolean[textureUnitCount];
		// Opens the first scene, then clears, presents through commit and clears again. A device
		// lost at this point becomes a RuntimeException, so createToolkit's catch handles it.
		this.device.BeginScene();
		try {
			this.device.Clear(3, 0, 1.0F, 0);
			commit();
			this.device.Clear(3, 0, 1.0F, 0);
		} catch (DeviceLostException exception) {
			throw new RuntimeException("");
		}
	}

	@Override
	final PlanarTexture createEmptyTexture(int width, BlendMode dataType, int i, int height,
									  PixelFormat format) {
		if (i < 64)
			swapChainTarget = null;
		return new D3DTexture2D(this, format, dataType, width, height);
	}

	/**
	 * Ends the scene and either presents or recovers, then begins the next scene, so callers
	 * always find a scene open unless an exception is thrown.
	 */
	@Override
	final void commit() throws DeviceLostException {
		device.EndScene();
		if (!swapChainTarget.isUsable(10850)) {
			// give up after too many frames without a usable swap chain
			if (50 < ++lostFrameCount)
				throw new DeviceLostException();
			resetDevice(-115);
		} else {
			lostFrameCount = 0;
			// Stretching runs before present, so the scaled image is what reaches the window.
			presentStretchFrame();

			// A present result that te.a flags with key 112 triggers a device reset.
			if (te.a((byte) 112, swapChainTarget.present(0, (byte) -15)))
				resetDevice(-113);
		}
		device.BeginScene();
	}

	/**
	 * Also zeroes the stored size, so ensureStretchSurface will allocate again.
	 */
	private final void releaseStretchSurface() {
		if (stretchSurface != null) {
			stretchSurface.a((byte) -93);
			stretchSurface = null;
		}
		stretchSurfaceWidth = 0;
		stretchSurfaceHeight = 0;
	}

	/**
	 * Keeps the surface while its size matches and recreates it only after a size change.
	 */
	private final void ensureStretchSurface(int width, int height) {
		if (stretchSurface != null
				&& (stretchSurfaceWidth != width || stretchSurfaceHeight != height)) {
			releaseStretchSurface();
		}
		if (stretchSurface == null) {
			stretchSurface =
				device
					.a(width, height,
					   presentParameters.BackBufferFormat, 0, 0,
					   false);
			stretchSurfaceWidth = width;
			stretchSurfaceHeight = height;
		}
	}

	/**
	 * Scales the rendered viewport onto the placement computed by StretchPresentation. A surface
	 * size of zero or less falls back to StretchPresentation's target size. Degenerate sizes, and
	 * placements identical to the source at origin 0,0, return without work. Any failure releases
	 * the stretch surface, so the next frame allocates a fresh one.
	 */
	private final void presentStretchFrame() {
		if (!StretchPresentation.shouldScaleAcceleratedRenderer())
			return;

		int srcWidth = viewportWidth;
		int srcHeight = viewportHeight;
		int targetWidth = actualSurfaceWidth();
		int targetHeight = actualSurfaceHeight();
		if (targetWidth <= 0)
			targetWidth = StretchPresentation.targetWidth();
		if (targetHeight <= 0)
			targetHeight = StretchPresentation.targetHeight();
		int targetX = StretchPresentation.presentX(targetWidth, targetHeight);
		int targetY = StretchPresentation.presentY(targetWidth, targetHeight);
		int targetPresentWidth
			= StretchPresentation.presentWidth(targetWidth, targetHeight);
		int targetPresentHeight
			= StretchPresentation.presentHeight(targetWidth, targetHeight);
		if (srcWidth <= 0 || srcHeight <= 0 || targetWidth <= 0
				|| targetHeight <= 0 || targetPresentWidth <= 0
				|| targetPresentHeight <= 0)
			return;
		if (srcWidth == targetPresentWidth && srcHeight == targetPresentHeight
				&& targetX == 0 && targetY == 0)
			return;

		// copy the rendered frame aside, then stretch it back onto the back buffer
		IDirect3DSurface backBuffer = null;
		try {
			// StretchRect reads from and writes to different surfaces, so the frame is first
			// copied aside and then stretched back onto the back buffer.
			ensureStretchSurface(srcWidth, srcHeight);
			if (stretchSurface == null)
				return;
			backBuffer = device.c(0);
			if (backBuffer == null)
				return;

			if (!te.a((int) 2005530599, (device.StretchRect(backBuffer, 0, 0, srcWidth, srcHeight, stretchSurface, 0, 0, srcWidth, srcHeight, 1)))) {
				releaseStretchSurface();
				return;
			}

			// When the placed image does not cover the whole surface, the back buffer is cleared
			// first so no stale pixels remain around it.
			if (targetX != 0 || targetY != 0 || targetPresentWidth != targetWidth || targetPresentHeight != targetHeight)
				device.Clear(1, -16777216, 0.0F, 0);

			if (!te.a((int) 2005530599, (device.StretchRect(stretchSurface, 0, 0, srcWidth, srcHeight, backBuffer, targetX, targetY, targetX + targetPresentWidth, targetY + targetPresentHeight, StretchPresentation.directXPresentationFilter())))) {
				releaseStretchSurface();
			}
		} catch (Throwable throwable) {
			releaseStretchSurface();
		} finally {
			// The back-buffer reference taken from device.c is handed back on every path,
			// including early returns and exceptions.
			if (backBuffer != null)
				backBuffer.a((byte) -84);
		}
	}


	@Override
	final void setAlpha(int alpha) {
		device.Clear(1, alpha, 0.0F, 0);
	}

	/**
	 * tex_index selects stage-state key 3 for 1, 26 for 2 and 2 otherwise. The write happens only
	 * when i is -21480. Flag 0x20 is added for alphaReplicate and 0x10 for complement, ORed with
	 * the argument code; for example, complement with TEXTURE writes 0x10 | 2 = 18.
	 */
	@Override
	final void setColourArgument(boolean alphaReplicate, int tex_index, boolean complement, int i,
						  TextureArgument filter) {
		int flags = 0;
		int stageState;
		switch (tex_index) {
		case 1:
			stageState = 3;
			break;
		case 2:
			stageState = 26;
			break;
		default:
			stageState = 2;
			break;
		}
		if (i == -21480) {
			if (alphaReplicate)
				flags |= 0x20;
			if (complement)
				flags |= 0x10;
			device.SetTextureStageState(activeTextureUnit, stageState, flags | mapFilterMode(false, filter));
		}
	}

	@Override
	final boolean supportsVolumeFormat(PixelFormat format, int i, BlendMode dataType) {
		i = -115 / ((5 - i) / 54);
		// Checks the mapped format against the current display mode with resource key 4;
		// supportsTextureFormat does the same with key 3.
		D3DDISPLAYMODE ddisplaymode = new D3DDISPLAYMODE();
		return (te.a((int) 2005530599, direct3d.a(adapterIndex, ddisplaymode))
				&& te.a((int) 2005530599, direct3d
											  .CheckDeviceFormat(adapterIndex,
																 deviceType,
																 (ddisplaymode
																	  .Format),
																 0, 4,
																 mapFormat
																	 (dataType,
																	  format,
																	  16))));
	}

	@Override
	final void setVertexStream(int i, int stream, VertexBuffer buffer) {
		D3dVertexBuffer vertexBuffer = (D3dVertexBuffer) buffer;
		// The stride comes from the buffer itself, and the stream offset is always 0.
		device.SetStreamSource(stream, vertexBuffer.vertexBuffer, 0, vertexBuffer.getStride(-67));
		if (i != 1)
			pointLight = null;
	}

	@Override
	final void updateWorldTransform(int i) {
		// The identity case fills the buffer directly instead of asking the matrix; transform key
		// 256 receives the result.
		if (!worldIsIdentity)
			worldMatrix.writeMatrixTransposed(matrixBuffer, (byte) -92);
		else {
			matrixBuffer[4] = 0.0F;
			matrixBuffer[14] = 0.0F;
			matrixBuffer[15] = 1.0F;
			matrixBuffer[1] = 0.0F;
			matrixBuffer[12] = 0.0F;
			matrixBuffer[10] = 1.0F;
			matrixBuffer[7] = 0.0F;
			matrixBuffer[11] = 0.0F;
			matrixBuffer[6] = 0.0F;
			matrixBuffer[2] = 0.0F;
			matrixBuffer[8] = 0.0F;
			matrixBuffer[5] = 1.0F;
			matrixBuffer[13] = 0.0F;
			matrixBuffer[9] = 0.0F;
			matrixBuffer[0] = 1.0F;
			matrixBuffer[3] = 0.0F;
		}
		if (i <= 72)
			mipFilterEnabled = null;
		device.SetTransform(256, matrixBuffer);
	}

	@Override
	final boolean hasStencil() {
		return false;
	}

	@Override
	final void updateLightDirections(int i) {
		// Both directions are negated before being stored in the lights.
		sunLight.SetDirection(-sunDirection[0], -sunDirection[1], -sunDirection[2]);
		secondaryLight.SetDirection(-secondaryLightDirection[0], -secondaryLightDirection[1], -secondaryLightDirection[2]);
		if (i == 8)
			lightsUploaded = false;
	}

	@Override
	final MapIndexes createVertexLayout(ConfigKeyTable[] elements, int i) {
		if (i <= 20)
			return null;
		return new dxVertexLayout(this, elements);
	}

	/**
	 * argIndex selects stage-state key 6 for 1, 27 for 2 and 5 otherwise; complement adds flag
	 * 0x10 to the argument code.
	 */
	@Override
	final void setAlphaArgument(boolean complement, int i, int argIndex, TextureArgument filter) {
		int flags = 0;
		int stageState;
		switch (argIndex) {
		case 1:
			stageState = 6;
			break;
		case 2:
			stageState = 27;
			break;
		default:
			stageState = 5;
			break;
		}
		if (i > -108)
			backBufferFormats = null;
		if (complement)
			flags |= 0x10;
		device.SetTextureStageState(activeTextureUnit, stageState, flags | mapFilterMode(false, filter));
	}

	@Override
	final void onCanvasResized(Object surface, byte b, Canvas canvas) {
		// Resets only for the active canvas and only for positive sizes. A zero-size canvas, such
		// as a minimised window, would give a zero back buffer.
		if (b == 31 && activeCanvas == canvas) {
			Dimension dimension = canvas.getSize();
			if (0 < dimension.width && dimension.height > 0) {
				// The reset is bracketed by EndScene and BeginScene so the scene stays balanced
				// for the next draw.
				device.EndScene();
				resetDevice(-121);
				device.BeginScene();
			}
		}
	}

	@Override
	final void updateProjectionTransform(int i) {
		device.SetTransform(3, projectionMatrix);
		if (i != 8)
			setTexCoordIndex(117, 90);
	}

	@Override
	final void setMultisampling(byte b, boolean enabled) {
		device.a(161, enabled);
		if (b >= -47) {
			setColourArgument(true, 117, true, 59, null);
		}
	}

	@Override
	final void drawIndexed(int minVertex, int vertexCount, IndexBuffer buffer, int primitiveCount, int i,
						  PrimitiveType primitive, int startIndex) {
		// The index buffer is set on every call, and the base vertex index is always 0.
		device.SetIndices(((D3dIndexBuffer) buffer).buffer);
		device.DrawIndexedPrimitive(mapPrimitiveType(primitive, i - 89), 0, minVertex, vertexCount, startIndex, primitiveCount);
		if (i != -1)
			createCubeTexture((byte) 53, false, -55, (int[][]) null);
	}

	@Override
	final VertexBuffer createVertexBuffer(boolean dynamic, byte b) {
		b = (byte) (22 / ((-63 - b) / 54));
		return new D3dVertexBuffer(this, dynamic);
	}

	@Override
	final void updateDepthWrite(int i) {
		// The depth-write state is on only when writing is both enabled and allowed.
		device.a(14, depthWriteEnabled && depthWriteAllowed);
		if (i != 14084) {
			onCanvasResized(null, (byte) 63, null);
		}
	}

	@Override
	final void reset() {
		// Depth state is reset first, then only the depth buffer (flag 2) is cleared to 1.0.
		resetDepthState(-32, true);
		device.Clear(2, 0, 1.0F, 0);
	}

	/**
	 * Maps a texture transform to stage flags: COUNT1 to COUNT4 give 1 to 4, PROJECTED gives 256,
	 * and anything else, including NONE, gives 0.
	 */
	private static final int mapTexGen(ChatHistoryManager transform, int i) {
		if (i != 3)
			backBufferFormats = null;
		if (transform == TextureTransform.COUNT1)
			return 1;
		if (TextureTransform.COUNT2 == transform)
			return 2;
		if (TextureTransform.COUNT3 == transform)
			return 3;
		if (TextureTransform.COUNT4 == transform)
			return 4;
		if (TextureTransform.PROJECTED == transform)
			return 256;
		return 0;
	}

	@Override
	final void setTexCoordIndex(int i, int index) {
		device.SetTextureStageState(activeTextureUnit, 11, index);
		if (i != 4)
			jaclibContext = null;
	}

	@Override
	final void uploadLights(int i) {
		// Lights are switched off, updated and switched on again only after something has cleared
		// lightsUploaded, so steady frames make no light calls.
		if (!lightsUploaded) {
			device.LightEnable(0, false);
			device.LightEnable(1, false);
			device.SetLight(0, sunLight);
			device.SetLight(1, secondaryLight);
			device.LightEnable(0, true);
			device.LightEnable(1, true);
			lightsUploaded = true;
		}
		if (i != 1)
			updateScissorTest((byte) 83);
	}

	@Override
	final void updateLightColours(byte b) {
		// Both scales drop to 0 when the sun is disabled. The secondary light reuses the sun's
		// colour with a negated intensity; for example, sunIntensity 0.8 and
		// secondaryLightIntensity 0.3 with sunRed 1 give diffuse red 0.8 and -0.3.
		b = (byte) (18 % ((-24 - b) / 61));
		float sunScale = !sunEnabled ? 0.0F : sunIntensity;
		float secondaryScale = !sunEnabled ? 0.0F : -secondaryLightIntensity;
		sunLight.SetDiffuse(sunRed * sunScale, sunScale * sunGreen, sunBlue * sunScale, 0.0F);
		secondaryLight.SetDiffuse(secondaryScale * sunRed, secondaryScale * sunGreen, secondaryScale * sunBlue, 0.0F);
		lightsUploaded = false;
	}

	@Override
	final boolean supportsTextureFormat(PixelFormat format, BlendMode dataType, boolean check) {
		if (!check)
			clipRect(-93, 9, -52, -118);
		D3DDISPLAYMODE ddisplaymode = new D3DDISPLAYMODE();
		return te.a((int) 2005530599, direct3d.a(adapterIndex, ddisplaymode))
			&& te.a((int) 2005530599, direct3d.CheckDeviceFormat(adapterIndex, deviceType, ddisplaymode.Format, 0, 3,
																		mapFormat(dataType, format, 16)));
	}

	@Override
	final void flush() {
		// Issues an event query and spins with Thread.yield while IsSignaled returns 1; the query
		// gets the a call afterwards in either case.
		IDirect3DEventQuery query = device.c();
		if (te.a((int) 2005530599, query.Issue())) {
			while (query.IsSignaled() == 1)
				Thread.yield();
		}
		query.a((byte) -47);
	}

	@Override
	final void updateAlphaBlend(int i) {
		if (i > -111)
			jaclibContext = null;
		device.a(27, alphaBlendEnabled);
	}

	@Override
	final void clear() {
		/* empty */
	}

	@Override
	final void setDepth(int i) {
		// Lighting is turned on only when it is enabled and not suppressed.
		device.a(137, lightingEnabled && !lightingSuppressed);
		if (i > -65)
			deviceType = 24;
	}

	@Override
	final void updateViewTransform(int i) {
		// The identity branch writes all 16 entries itself before the result goes to transform key
		// 2.
		if (!viewIsIdentity)
			viewMatrix.writeMatrixTransposed(matrixBuffer, (byte) -92);
		else {
			matrixBuffer[1] = 0.0F;
			matrixBuffer[2] = 0.0F;
			matrixBuffer[15] = 1.0F;
			matrixBuffer[9] = 0.0F;
			matrixBuffer[12] = 0.0F;
			matrixBuffer[3] = 0.0F;
			matrixBuffer[14] = 0.0F;
			matrixBuffer[5] = 1.0F;
			matrixBuffer[0] = 1.0F;
			matrixBuffer[6] = 0.0F;
			matrixBuffer[8] = 0.0F;
			matrixBuffer[4] = 0.0F;
			matrixBuffer[11] = 0.0F;
			matrixBuffer[7] = 0.0F;
			matrixBuffer[13] = 0.0F;
			matrixBuffer[10] = 1.0F;
		}
		if (i != 13081)
			secondaryLight = null;
		device.SetTransform(2, matrixBuffer);
	}

	@Override
	final void updateAmbientLight(int i) {
		// The ambient term is stored on the sun light, scaled by ambientIntensity, and applied
		// only when i is 5.
		if (i == 5) {
			sunLight.SetAmbient
				(sunRed * ambientIntensity, sunGreen * ambientIntensity, sunBlue * ambientIntensity, 0.0F);
			lightsUploaded = false;
		}
	}

	@Override
	final void updateBlendFunction(boolean check) {
		// Writes states 19 and 20 for each known function: ALPHA 5 and 6, ADDITIVE 2 and 2,
		// MULTIPLY 9 and 2. Any other function leaves the blend states as they were.
		if (BlendFunction.ALPHA == blendFunction) {
			device.SetRenderState(19, 5);
			device.SetRenderState(20, 6);
		} else if (blendFunction == BlendFunction.ADDITIVE) {
			device.SetRenderState(19, 2);
			device.SetRenderState(20, 2);
		} else if (blendFunction == BlendFunction.MULTIPLY) {
			device.SetRenderState(19, 9);
			device.SetRenderState(20, 2);
		}
		if (check)
			mapFilterMode(true, null);
	}

	@Override
	final void clipRect(int top, int left, int bottom, int right) {
		/* empty */
	}

	@Override
	final void refreshLighting(int i) {
		// Recomputes both light colours and pushes them at once; passing 1 keeps uploadLights to
		// the upload step.
		updateLightColours((byte) 110);
		uploadLights(1);
		if (i != 0)
			setAlphaArgument(false, 14, -33, null);
	}

	/**
	 * Acts only for key 7. Sampler states 5 and 6 are rewritten only when the filter mode changes.
	 * The mip filter (state 7) is rewritten only when the texture's mipmapped flag differs from
	 * the cache; it takes the same code as the filter for mipmapped textures and 0 otherwise.
	 */
	final void bindTexture(BaseTexture tex, int i) {
		if (i == 7) {
			device.SetTexture(activeTextureUnit, tex.getNativeTexture(-89));
			if (tex.filterMode == filterModes[activeTextureUnit]) {
				if (tex.mipmapped == !mipFilterEnabled[activeTextureUnit]) {
					device.SetSamplerState
						(activeTextureUnit, 7,
						 tex.mipmapped ? mapAddressMode(tex.filterMode, (byte) 56) : 0);
					mipFilterEnabled[activeTextureUnit] = tex.mipmapped;
				}
			} else {
				int filter = mapAddressMode(tex.filterMode, (byte) 56);
				device.SetSamplerState(activeTextureUnit, 6, filter);
				device.SetSamplerState(activeTextureUnit, 5, filter);
				filterModes[activeTextureUnit] = tex.filterMode;
				if (tex.mipmapped == !mipFilterEnabled[activeTextureUnit]) {
					device
						.SetSamplerState
						(activeTextureUnit, 7,
						 tex.mipmapped
						 ? mapAddressMode(tex.filterMode, (byte) 56) : 0);
					mipFilterEnabled[activeTextureUnit] = tex.mipmapped;
				}
			}
			// On the first bind into an empty unit, both stage operations switch from the fallback
			// 1 to the mapped operations.
			if (!textureBound[activeTextureUnit]) {
				textureBound[activeTextureUnit] = true;
				updateAlphaOperation(-119);
				updateColourOperation(true);
			}
		}
	}

	@Override
	final void updateAlphaOperation(int i) {
		i = 0 % ((i - -35) / 60);
		int operation = textureBound[activeTextureUnit]
					? mapTextureAddress(alphaOperations[activeTextureUnit], 34) : 1;
		// Without a bound texture, the stage writes 1 instead of the mapped alpha operation.
		device.SetTextureStageState(activeTextureUnit, 4, operation);
	}

	/**
	 * i ^ 0x6 turns 1 into 7, so only i == 1 binds the texture and then syncs wrapping. A true
	 * flag writes address value 1 and a false flag writes 3, each only when it differs from the
	 * cached mode.
	 */
	final void applySamplerState(D3DTexture2D texture, int i) {
		bindTexture((BaseTexture) texture, i ^ 0x6);
		if (i == 1) {
			if (texture.flagA == !addressUWrap[activeTextureUnit]) {
				device
					.SetSamplerState(activeTextureUnit, 1,
									 texture.flagA ? 1 : 3);
				addressUWrap[activeTextureUnit] = texture.flagA;
			}
			if (!addressVWrap[activeTextureUnit] == texture.flagB) {
				device
					.SetSamplerState(activeTextureUnit, 2,
									 texture.flagB ? 1 : 3);
				addressVWrap[activeTextureUnit] = texture.flagB;
			}
		}
	}

	@Override
	final void resetState() {
		/* empty */
	}

	@Override
	final void updateColourOperation(boolean check) {
		int operation = textureBound[activeTextureUnit]
				? mapTextureAddress(colourOperations[activeTextureUnit], 34) : 1;
		// Without a bound texture, the stage writes 1 instead of the mapped colour operation.
		device.SetTextureStageState(activeTextureUnit, 1, operation);
		if (!check)
			mapTexGen(null, 39);
	}

	@Override
	final void updateTextureFactor(int i) {
		device.SetRenderState(60, textureFactor);
		i = -121 / ((39 - i) / 46);
	}

	@Override
	final boolean isOpaque() {
		return false;
	}

	@Override
	final void markDirty() {
		releaseStretchSurface();
		jaclibContext.a(88);
		super.markDirty();
	}

	@Override
	final PlanarTexture createArgbTexture(int[] pixels, int width, int offset, int height, boolean mipmapped, int i,
									  int scanline) {
		if (i != 0)
			return null;
		return new D3DTexture2D(this, height, width, mipmapped, pixels, scanline, offset);
	}

	@Override
	final CubeTextureHandle createCubeTexture(byte b, boolean mipmapped, int size, int[][] faces) {
		if (b <= 99)
			setMultisampling((byte) -2, true);
		return new D3DCubeTexture(this, size, mipmapped, faces);
	}

	@Override
	final void updateTextureTransform(int i) {
		if (i != 2)
			mipFilterEnabled = null;
		// NONE switches texture transforms off and resets the cache. COUNT4 uploads the full
		// matrix and the other types only the rotation part, to transform key 16 plus the unit.
		// The flags are then written only when they change.
		if (textureTransformTypes[activeTextureUnit] == TextureTransform.NONE) {
			device.SetTextureStageState(activeTextureUnit, 24, 0);
			textureTransformFlags[activeTextureUnit] = 0;
		} else {
			if (textureTransformTypes[activeTextureUnit] != TextureTransform.COUNT4)
				device.SetTransform(16 + activeTextureUnit,
												   (textureMatrices[activeTextureUnit]
														.writeRotationTransposed
													(matrixBuffer, (byte) -116)));
			else
				device.SetTransform(16 - -activeTextureUnit,
												   (textureMatrices[activeTextureUnit]
														.writeMatrixTransposed
													(matrixBuffer, (byte) -92)));
			int flags = mapTexGen(textureTransformTypes[activeTextureUnit], 3);
			if (textureTransformFlags[activeTextureUnit] != flags) {
				device.SetTextureStageState(activeTextureUnit, 24, flags);
				textureTransformFlags[activeTextureUnit] = flags;
			}
		}
	}

	@Override
	final Object createCanvasSurface(boolean check, Canvas canvas) {
		if (!check)
			return null;
		return null;
	}

	@Override
	final void updateViewport(byte b) {
		b = (byte) (9 / ((b - -49) / 41));
		// Depth range is fixed at 0 to 1.
		device.SetViewport(viewportX, viewportY, viewportWidth, viewportHeight, 0.0F, 1.0F);
	}

	@Override
	final void setVertexLayout(byte b, MapIndexes layout) {
		// Only key 43 sets the declaration; other keys, including a null layout, do nothing.
		if (b == 43) {
			dxVertexLayout vertexLayout = (dxVertexLayout) layout;
			device.SetVertexDeclaration((vertexLayout.vertexDeclaration));
		}
	}

	@Override
	final IndexBuffer createIndexBuffer(boolean check, boolean dynamic) {
		if (!check)
			return null;
		// Index buffers are always created with blendB2.
		return new D3dIndexBuffer(this, BlendMode.blendB2, dynamic);
	}

	@Override
	final void setColor(float red, float green, float blue) {
		/* empty */
	}

	@Override
	final void prepareLights(boolean check) {
		if (!check)
			pointLight = null;
	}

	@Override
	final void updateScissor(byte b) {
		// Scales each clip edge from the logical renderer size to the viewport size, then offsets
		// it by the viewport origin so the rectangle is in surface coordinates.
		int logicalScreenWidth = ClientViewportManager.getLogicalRendererWidth(CameraState.getDisplayMode());
		int logicalScreenHeight = ClientViewportManager.getLogicalRendererHeight(CameraState.getDisplayMode());
		int boundsLeft = ClientViewportManager.scaleRendererX(clipLeft, viewportWidth, logicalScreenWidth);
		int boundsRight = ClientViewportManager.scaleRendererX(clipRight, viewportWidth, logicalScreenWidth);
		int boundsTop = ClientViewportManager.scaleRendererY(clipTop, viewportHeight, logicalScreenHeight);
		int boundsBottom = ClientViewportManager.scaleRendererY(clipBottom, viewportHeight, logicalScreenHeight);
		device.SetScissorRect(boundsLeft + viewportX, boundsTop + viewportY, boundsRight + viewportX, boundsBottom + viewportY);
		if (b != 118)
			supportsNonPowerOfTwo = false;
	}

	@Override
	final void releaseCanvasSurface(Object surface, boolean check, Canvas canvas) {
		if (!check)
			device = null;
	}

	@Override
	final void setCanvasSurface(int i, Canvas canvas, Object surface) {
		swapChainTarget = (SwapChainTarget) surface;
		if (i != 7472)
			matrixBuffer = null;
	}

	@Override
	final void drawPrimitives(int i, int startVertex, PrimitiveType primitive, int primitiveCount) {
		device.DrawPrimitive(mapPrimitiveType(primitive, -120), startVertex, primitiveCount);
		if (i != -2)
			depthStencilFormats = null;
	}

	@Override
	final void updatePointLights(int i) {
		int index;
		// Point light n goes to device slot n + 2, after the two directional lights. All point
		// lights share one D3DLIGHT object that is refilled before each SetLight.
		for (index = 0; index < pointLightCount; index++) {
			Light fog = pointLights[index];
			int lightIndex = index + 2;
			
			int colour = fog.getColor(14463);
			float intensity = (float) fog.getIntensity((byte) -61) / 255.0F;
			
			pointLight.SetPosition(fog.getX(0), fog.getY((byte) -63), fog.getZ((byte) -103));
			// Colour channels are unpacked from 0xRRGGBB and stay in the 0 to 255 range, scaled by
			// intensity/255. For example, 0xFF8000 at intensity 255 gives diffuse 255, 128, 0.
			pointLight.SetDiffuse(
				((0xFF & (colour & 0xFF0000) >> 16) * intensity),
				((0xFF & (colour & 0xFF00) >> 8) * intensity),
				((0xFF & colour) * intensity),
				0.0f);
			// Only the quadratic term is set, 1/r², so attenuation reaches 1 at the range; for
			// example, radius 512 gives 1/262144.
			pointLight.SetAttenuation(0.0f, 0.0f, 1.0f / (fog.getRadius(true) * fog.getRadius(true)));
			pointLight.SetRange(fog.getRadius(true));
			
			device.SetLight(lightIndex, pointLight);
			device.LightEnable(lightIndex, true);
		}
		// Slots still enabled from an earlier, larger set of point lights are switched off here.
		for (; index < enabledPointLightCount; index++)
			device.LightEnable(index + 2, false);
		super.updatePointLights(i);
	}

	@Override
	final void updateScissorTest(byte b) {
		if (b < 54)
			matrixBuffer = null;
		device.a(174, scissorTestEnabled);
	}

	@Override
	final float getPixelOffset(boolean check) {
		if (!check)
			return -0.4345933F;
		// A half-pixel offset.
		return -0.5F;
	}

	
	/**
	 * Keys of -61 or above return 102 without mapping. Otherwise LINES maps to 2, LINE_STRIP 3,
	 * POINTS 1, TRIANGLES 4, TRIANGLE_FAN 6 and TRIANGLE_STRIP 5; any other type throws.
	 */
	private static final int mapPrimitiveType(PrimitiveType primitive, int i) {
		if (i >= -61)
			return 102;
		if (PrimitiveType.LINES == primitive)
			return 2;
		if (primitive == PrimitiveType.LINE_STRIP)
			return 3;
		if (primitive == PrimitiveType.POINTS)
			return 1;
		if (PrimitiveType.TRIANGLES == primitive)
			return 4;
		if (PrimitiveType.TRIANGLE_FAN == primitive)
			return 6;
		if (PrimitiveType.TRIANGLE_STRIP == primitive)
			return 5;
		throw new IllegalArgumentException("");
	}

	/**
	 * Reused scratch for drawImmediate; it only grows, to count * 4 floats.
	 */
	private float[] immediateVertices = new float[64];

	/** Screen-space coloured vertices, drawn from memory (D3DFVF_XYZRHW | D3DFVF_DIFFUSE). */
	@Override
	final void drawImmediate(PrimitiveType type, int[] xy, int[] colours, int count) {
		// Each vertex is x and y shifted by half a pixel, z 0 and rhw 1; colours go to the device
		// separately.
		if (immediateVertices.length < count * 4)
			immediateVertices = new float[count * 4];
		for (int i = 0; i < count; i++) {
			immediateVertices[i * 4] = xy[2 * i] - 0.5F;
			immediateVertices[i * 4 + 1] = xy[2 * i + 1] - 0.5F;
			immediateVertices[i * 4 + 2] = 0.0F;
			immediateVertices[i * 4 + 3] = 1.0F;
		}
		// Primitive count per type: triangles count/3, lines count/2, points count, line strip
		// count-1, and strips or fans count-2. For example, 5 vertices as a strip give 3
		// triangles.
		int primitives = type == PrimitiveType.TRIANGLES ? count / 3 : type == PrimitiveType.LINES ? count / 2
				: type == PrimitiveType.POINTS ? count : type == PrimitiveType.LINE_STRIP ? count - 1 : count - 2;
		device.DrawPrimitiveUP(mapPrimitiveType(type, -120), primitives, immediateVertices, colours);
	}

	/**
	 * Four vertices of five floats each, position then texture coordinates: (0,0,0)/(0,0),
	 * (1,0,0)/(1,0), (0,1,0)/(0,1) and (1,1,0)/(1,1).
	 */
	private final float[] unitQuad = { 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 0, 1, 1 };

	/** The unit quad as a two-triangle strip of position and texture coordinates (D3DFVF_XYZ | D3DFVF_TEX1). */
	@Override
	final void drawUnitQuad() {
		// Code 5 is the same value mapPrimitiveType gives TRIANGLE_STRIP, drawn as 2 triangles
		// with a 20-byte stride (five 4-byte floats).
		device.DrawPrimitiveUP(5, 2, unitQuad, 20);
	}

	@Override
	final boolean supportsCubeTextures() {
		// Set once in the constructor from TextureCaps.
		return supportsCubeMaps;
	}
}
