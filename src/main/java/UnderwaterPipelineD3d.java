/*
 * Direct3D version of the underwater effect, built from four vertex shaders: ground or model, each
 * in a lit and an unlit form. The constructor compiles them only on devices with vertex shader 1.1
 * or later, and isActive reports whether all four exist. markDirty chooses a shader from the lit
 * flag and the display's target value; when the choice changes, it binds the shader and calls the
 * other hooks with arguments that pass their checks, so every constant register is uploaded again.
 * disable unbinds the shader and clears currentShader, which each upload hook checks first.
 */
import jagdx.IDirect3DDevice;
import jagdx.IDirect3DVertexShader;

final class UnderwaterPipelineD3d extends RenderPipeline {
	private IDirect3DVertexShader modelUnlitShader;
	private IDirect3DVertexShader modelLitShader;
	private DirectXToolkit renderContextD3d;
	/**
	 * Static scratch arrays shared by every instance; each upload fills them and passes them to
	 * the device straight away.
	 */
	private static float[] matrixBuffer = new float[16];
	private boolean supported;
	/**
	 * Null when no shader is bound; every constant upload is skipped in that state.
	 */
	private IDirect3DVertexShader currentShader;
	private static float[] vectorBuffer = new float[4];
	private boolean lit;
	private IDirect3DVertexShader groundUnlitShader;
	private IDirect3DVertexShader groundLitShader;

	@Override
	final void bindTexture(int index, int mode, TextureHandle binding) {
		display.bindResource(binding, -2);
		if (mode != 8) {
			disable(110);
		}
	}

	@Override
	final boolean isActive(byte b) {
		if (b != 75) {
			modelLitShader = null;
		}
		return supported;
	}

	@Override
	final void setMode(int i) {
		if (null != currentShader) {
			// Register 4 gets the display's current matrix.
			renderContextD3d.device.a(4, display.copyMatrixFloats(false, matrixBuffer));
		}
		if (i >= -95) {
			groundUnlitShader = null;
		}
	}

	@Override
	final void refresh(byte b) {
		if (b < -122) {
			if (currentShader != null) {
				renderContextD3d.device.a(0, renderContextD3d.getSurfaceSlot(3).writeMatrix((byte) 104, matrixBuffer));
			}
		}
	}

	private final void applyLightingConstants(int i) {
		if (null != currentShader && lit) {
			TransformMatrix rotation = display.getRotation(false);
			IDirect3DDevice device = renderContextD3d.device;
			// Registers 13, 14 and 16 get the sun colour scaled by the ambient, sun and secondary
			// intensities, with alpha 1.
			device.a(13, display.ambientIntensity * display.sunRed, display.ambientIntensity * display.sunGreen, display.ambientIntensity * display.sunBlue, 1.0F);
			device.a(14, display.sunIntensity * display.sunRed, display.sunGreen * display.sunIntensity, display.sunIntensity * display.sunBlue, 1.0F);
			device.a(16, display.sunRed * display.secondaryLightIntensity, display.sunGreen * display.secondaryLightIntensity, display.secondaryLightIntensity * display.sunBlue, 1.0F);
			// Each light direction is rotated by the display rotation into vectorBuffer, then
			// written to register 15 (sun) or 17 (secondary).
			rotation.applyRotation(display.sunDirection[1], display.sunDirection[2], (byte) 14, vectorBuffer, display.sunDirection[0]);
			device.SetVertexShaderConstantF(15, vectorBuffer, 1);
			rotation.applyRotation(display.secondaryLightDirection[1], display.secondaryLightDirection[2], (byte) -109, vectorBuffer, display.secondaryLightDirection[0]);
			device.SetVertexShaderConstantF(17, vectorBuffer, 1);
		}
		if (i != -18) {
			supported = true;
		}
	}

	@Override
	final void enable(boolean lit, int i) {
		this.lit = lit;
		if (i < 37) {
			this.lit = false;
		}
	}

	@Override
	final void resetState(byte b) {
		if (currentShader != null) {
			renderContextD3d.device.SetVertexShaderConstantF(8, display.getSurfaceAt(0).writeRotationPart(matrixBuffer, 0), 2);
		}
		int guard = 48 / ((b - 38) / 46);
	}

	UnderwaterPipelineD3d(DirectXToolkit renderContextD3d, OpcodeCache cache) {
		super(renderContextD3d);
		this.renderContextD3d = renderContextD3d;
		// Low 16 bits below 0x0101 mean the device cannot run vertex shader 1.1, so no shaders are
		// created.
		if (257 > (0xffff & this.renderContextD3d.deviceCaps.VertexShaderVersion)) {
			supported = false;
		} else {
			groundUnlitShader = this.renderContextD3d.device.a(cache.loadSource("dx", "uw_ground_unlit", 68));
			groundLitShader = this.renderContextD3d.device.a(cache.loadSource("dx", "uw_ground_lit", 82));
			modelUnlitShader = this.renderContextD3d.device.a(cache.loadSource("dx", "uw_model_unlit", -63));
			modelLitShader = this.renderContextD3d.device.a(cache.loadSource("dx", "uw_model_lit", 107));
			// Supported only when all four shaders compiled; one failure disables the whole stage.
			supported = modelLitShader != null & (null != groundUnlitShader & groundLitShader != null & modelUnlitShader != null);
		}
	}

	@Override
	final void detach(int i) {
		if (currentShader != null) {
			renderContextD3d.device.a(0, renderContextD3d.getSurfaceSlot(3).writeMatrix((byte) 87, matrixBuffer));
		}
		if (i != 8) {
			configure(false, -121);
		}
	}

	@Override
	final void markDirty(byte b) {
		IDirect3DDevice device = renderContextD3d.device;
		int targetValue = display.getTargetValue(9059);
		TransformMatrix rotation = display.getRotation(false);
		IDirect3DVertexShader shader;
		// Integer.MAX_VALUE selects the ground shaders, any other value the model shaders
		if (!lit) {
			shader = (targetValue != Integer.MAX_VALUE ? modelUnlitShader : groundUnlitShader);
		} else {
			shader = (targetValue == Integer.MAX_VALUE ? groundLitShader : modelLitShader);
		}
		// Constants are uploaded again only on a shader change; register 12 is written on every
		// call.
		if (shader != currentShader) {
			currentShader = shader;
			device.SetVertexShader(shader);
			applyLightingConstants(-18);
			setMode(-102);
			resetState((byte) 84);
			detach(8);
			refresh((byte) -127);
			releaseContext(false);
		}
		rotation.projectPoint(34, -1.0F, vectorBuffer, targetValue, 0.0F, 0.0F);
		device.a(12, vectorBuffer);
		if (b < 72) {
			detach(100);
		}
	}

	@Override
	final void disable(int i) {
		if (i >= 32) {
			if (currentShader != null) {
				renderContextD3d.device.SetVertexShader(null);
				currentShader = null;
			}
		}
	}

	@Override
	final void bindLayer(int code, int layer, int slot) {
		if (code != -16595) {
			vectorBuffer = null;
		}
	}

	@Override
	final void releaseContext(boolean flag) {
		if (!flag) {
			if (currentShader != null) {
				IDirect3DDevice device = renderContextD3d.device;
				int width = display.IA();
				int height = display.U();
				// For width 1000 and height 200, scaleA = 900 and scaleB = 800, so register 10
				// becomes (800, 0.01, 900, 0.01), with both reciprocals 1/100.
				float scaleA = width - 0.125F * (-height + width);
				float scaleB = width - 0.25F * (width + -height);
				device.a(10, scaleB, 1.0F / (scaleA - scaleB), scaleA, 1.0F / (-scaleA + width));
				// Register 11 gets the reciprocal depth scale and the alpha mapped into 0..1.
				device.a(11, 1.0F / display.getDepthScale(5), display.getAlpha(!flag) / 255.0F, 0.0F, 0.0F);
			}
		}
	}

	@Override
	final void configure(boolean flag, int code) {
		if (code != -18) {
			setMode(-109);
		}
	}
}
