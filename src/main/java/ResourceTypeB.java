final class ResourceTypeB {
	static Sprite[] sprites;
}
