/**
 * The environment a map region names in its environment section (MapRegion.loadEnvironment): its id and
 * three parameters, with the tile bounds value current when it was taken (EnvironmentState.currentEnvironment).
 */
final class SceneEnvironment {
	final int id;
	final int paramA;
	final int paramB;
	final int paramC;
	final int tileBounds;

	/**
	 * The parameters come in a different order from the fields: paramB second, id third,
	 * tileBounds fourth.
	 */
	SceneEnvironment(int guard, int paramB, int id, int tileBounds, int paramA, int paramC) {
		this.id = id;
		this.paramA = paramA;
		this.paramB = paramB;
		this.paramC = paramC;
		this.tileBounds = tileBounds;
	}
}
