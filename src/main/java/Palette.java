final class Palette {
	/** 16-bit HSL colour (hue 6 bits, saturation 3, lightness 7) to 0xRRGGBB; built by ColourState.buildPalette. */
	static int[] hslToRgb;
}
