// a scene object drawn from one model, whose normals a neighbouring wall can merge with
abstract class ModelEntity extends RenderTarget {
	/**
	 * Null until assigned; the single model this entity is drawn from.
	 */
	Model model;
}
