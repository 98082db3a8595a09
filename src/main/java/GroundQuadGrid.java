/**
 * One flat ground tile stored as a quad: its four corner colours (or shades, for a textured tile),
 * corner blend levels, texture and minimap colour. Corners A, B, C, D are south-west, south-east,
 * north-east and north-west. Flag 1: all four corner heights are equal; flag 2: no primary colour.
 */
final class GroundQuadGrid {
	int colourA;
	int colourB;
	int colourC;
	int colourD;
	short shadeA;
	short shadeB;
	short shadeC;
	short shadeD;
	/**
	 * Starts at -1 (no texture) until a texture id is assigned.
	 */
	short textureId = -1;
	int minimapColour;
	int flags;
}
