/** Something that yields a material (NamedMaterial). */
interface MaterialSource {
	MenuActionUtils getMaterial(byte guard);
}
