final class CacheBase_unused {
	static RenderSurface cachedQ;
}
