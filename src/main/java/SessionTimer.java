/** Tile-centre z the cinematic camera looks at (CachedModel2 camera moves). */
final class SessionTimer {
	static int idleTimeout;
}
