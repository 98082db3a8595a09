/**
 * The named entry used when the preferred implementation class cannot be loaded.
 */
final class FallbackNamedResource extends NamedResource {
}
