/**
 * A placed effector: its definition (AnimationDefinition, loaded by ObjectDefinitionLoader2),
 * position and direction in model units.
 */
final class ParticleEffector extends LinkedNode {
	AnimationDefinition type;
	int x;
	int y;
	int z;
	int directionX;
	int directionZ;

	ParticleEffector(AnimationDefinition type, int x, int y, int z) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.z = z;
		// The direction is copied once from the type. Later changes to the type's offsets do not
		// reach this effector.
		directionX = type.offsetX;
		directionZ = type.offsetZ;
	}
}
