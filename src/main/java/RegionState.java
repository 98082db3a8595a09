/** Region state: the region mode set on logout (Npc) and the plane recorded after a region load (GradientEffect). */
final class RegionState {
	static int mode;
	static int lastZ;
}
