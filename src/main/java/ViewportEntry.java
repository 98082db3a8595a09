/** An entry array a ResourceReference is made with (nothing makes one yet). */
class ViewportEntry {
}
