final class HitboxFactory {
	/**
	 * The pick hitbox of a model placed at (x, height, z): a circle of the model's horizontal
	 * radius around (x, z), limited to its bounding box and height range. Null for no model.
	 */
	static final CircleHitbox create(int guard, Model model, int x, int height, int z) {
		// A missing model gives no hitbox at all, not an empty one.
		if (model == null)
			return null;
		// The constructor takes z before x; keep this argument order.
		return new CircleHitbox(z, height, x, model.ZA(), model.LA(), model.K(), model.DA(), model.EA(),
				model.ha(), model.M());
	}
}
