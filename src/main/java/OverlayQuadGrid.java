/**
 * One flat overlay tile stored as a quad: corner shades (south-west, south-east, north-east,
 * north-west), texture and secondary (minimap) colour, -1 for none. Flag 2 marks a tile without a primary colour.
 */
final class OverlayQuadGrid {
	short colourSW;
	short colourSE;
	short colourNE;
	short colourNW;
	short texture = -1;
	int secondaryColour = -1;
	int flags;
}
