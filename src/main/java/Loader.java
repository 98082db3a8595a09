/** Element type of GlIndexBuffer.loaders (6 slots) only; none is stored or read. */
final class Loader {
}
