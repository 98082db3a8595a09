/**
 * The world map elements placed in the active area (OverlayState nodes), walked by
 * SceneTileRenderer.findSelectedEntry. Nothing in the tree decodes the placements yet.
 */
final class ComponentRegistry2 {
	static BufferPool entries;
}
