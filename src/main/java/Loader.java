/** Element type of GlIndexBuffer.loaders (6 slots) only; nothing in the tree stores or reads one. */
final class Loader {
}
