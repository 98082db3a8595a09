/**
 * How an emitter's particles are made and how they change while they live. Durations count ticks
 * from the particle's birth; -1 targets mean no change.
 */
final class EmitterType {
	// Emission: particles per tick (1/65536), life range, spread and speed ranges, rise, colour,
	// size; global emitters belong to the scene, not to one model.
	int emissionRate = 65536;
	int minLife = 20;
	int maxLife = 40;
	int spreadMin = 4096;
	int spreadMax = 8192;
	int speedMin = 512;
	int speedMax = 1024;
	int riseSpeed = 8192;
	int colour = 0xffffffff;
	int size = 256;
	boolean global;
	int colourChange;
	int colourChangeDuration;
	int redChange;
	int greenChange;
	int blueChange;
	int alphaChange;
	int alphaChangeDuration;
	int targetSpeed = -1;
	int speedChange;
	int speedChangeDuration;
	int targetSize = -1;
	int sizeChange;
	int sizeChangeDuration;
	// 0 none, 1 by distance from the emitter, 2 by squared distance.
	int distanceDecayType;
	int distanceDecayRate;
	int[] localEffectorIds;
	long[] globalEffectorKeys;
	int[] effectorIds;
	int[] effectorIndices;
	boolean heightCulling;
	// Planes bounding the particles (-1: the emitter's own ground and ceiling).
	int upperPlane = -1;
	int lowerPlane = -1;
	boolean cullBelowGround;
	boolean collidesWithObjects;
}
