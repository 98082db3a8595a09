/** A ground item stack on the minimap; uid packs x (bits 0-13), y (14-27) and plane (28-29). */
final class LocationNode extends LinkedNode {
}
