final class HitboxOutputStream {
	// moves an existing hitbox onto the model's current bounds at (x, height, z)
	static final void updateHitbox(int height, int guard, int x, Model model, CircleHitbox hitbox, int z) {
		// The argument order differs from the CircleHitbox constructor; match setBounds'
		// parameters.
		hitbox.setBounds(model.K(), model.M(), model.ha(), height, x, model.EA(), 11328, model.ZA(), z,
				model.LA(), model.DA());
	}
}
