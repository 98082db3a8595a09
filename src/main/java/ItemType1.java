// Type of RenderTask.itemType; no member is read yet.
final class ItemType1 {
}
