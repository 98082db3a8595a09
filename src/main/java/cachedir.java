/*
 * Locates or creates the client's cache folder under the first usable home-style root and opens
 * the cache data and index files inside it. findcachedir tries each root from getHomeCandidates in
 * order, reusing the primary cache folder, renaming a legacy folder into its place, or creating
 * it. findgamecachedir adds the game subfolder, and run opens one data file and five index files
 * there into the shared static fields cache_dat and cache_idx. getCacheSearchSuffixes lists the
 * relative path suffixes, legacy names included, under which a cache may sit.
 */
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

//cache directory tool
public final class cachedir implements Runnable
{
	private static final String PRIMARY_CACHE_DIR = "Buried614_Cache";
	private static final String GAME_CACHE_DIR = "runescape";
	private static final String CACHE_SUFFIX = "614_Cache";


	@Override
	public void run()
	{
		final String signlink_gamecachedir=findgamecachedir();
		try
		{
			java.io.File main_dat_file = new java.io.File((signlink_gamecachedir + "main_file_cache.dat"));
			if(main_dat_file.exists())
			{
				// A data file over 52428800 bytes (50 MiB) is deleted so the open below starts
				// with an empty file; a failed delete returns false and the old file is simply
				// reopened.
				if(main_dat_file.length()>52428800L)
				{
					main_dat_file.delete();
				}
			}
			// Mode rw creates any missing file; any exception, including on a later index file, is
			// swallowed, leaving the remaining fields null.
			cache_dat = new RandomAccessFile((signlink_gamecachedir + "main_file_cache.dat"), "rw");
			for(int i = 0; i < 5; i++)
				cache_idx[i] = new RandomAccessFile((signlink_gamecachedir + "main_file_cache.idx" + i), "rw");
		}
		catch(Exception e){}
	}
	
	public static String findcachedir()
	{
		final String[] as = getHomeCandidates();
		// Any storeid outside 32 to 34 is reset to 32, so both 0 and 35 become 32.
		if(storeid < 32 || storeid > 34) /**storeid supported by the client so far*/
		storeid = 32;
		for(int i = 0; i < as.length; i++)
		{
			try
			{
				final String s = as[i];
				if(s == null || s.length() == 0)
				{
					continue;
				}
				final File rootDir = new File(s);
				if(!rootDir.exists())
				{
					continue;
				}
				final File cacheRoot = new File(rootDir, PRIMARY_CACHE_DIR);
				final File legacyCache = findLegacyCache(rootDir, cacheRoot);
				// The order of checks matters: an existing primary folder is used as is, otherwise
				// a legacy folder is renamed into place, and only if that fails is an empty one
				// created. If all three fail, the legacy folder is returned when present, else the
				// next root is tried.
				if(!cacheRoot.exists() && !migrateLegacyCache(legacyCache, cacheRoot) && !cacheRoot.mkdir())
				{
					if(legacyCache != null && legacyCache.exists())
						return legacyCache.getAbsolutePath() + File.separator;
					continue;
				}
				return cacheRoot.getAbsolutePath() + File.separator;
			}
			catch(Exception exception)
			{
			}
		}

		// Null when no candidate root exists or every attempt failed.
		return null;
	}
		
	public static String findgamecachedir()
	{
	    final String cacheRoot = findcachedir();
	    if(cacheRoot == null || cacheRoot.length() == 0)
		{
			return null;
		}
		final File gameCacheDir = new File(cacheRoot, GAME_CACHE_DIR);
		if(!gameCacheDir.exists() && !gameCacheDir.mkdirs())
		{
			// When the subfolder cannot be created, the path is still built by concatenation,
			// which relies on cacheRoot already ending in a separator.
			return cacheRoot + GAME_CACHE_DIR + File.separator;
		}
		return gameCacheDir.getAbsolutePath() + File.separator;
	}

	public static String[] getCacheSearchSuffixes(final int storeIndex)
	{
		final ArrayList<String> suffixes = new ArrayList<String>();
		suffixes.add(File.separator + PRIMARY_CACHE_DIR + File.separator + GAME_CACHE_DIR);
		final String[] roots = getHomeCandidates();
		for(int i = 0; i < roots.length; i++)
		{
			final String rootPath = roots[i];
			if(rootPath == null || rootPath.length() == 0)
			{
				continue;
			}
			final File rootDir = new File(rootPath);
			final File legacyCache = findLegacyCache(rootDir, new File(rootDir, PRIMARY_CACHE_DIR));
			if(legacyCache != null)
			{
				final String legacySuffix = File.separator + legacyCache.getName() + File.separator + GAME_CACHE_DIR;
				if(!suffixes.contains(legacySuffix))
				{
					suffixes.add(legacySuffix);
				}
			}
		}
		// For store index 32 the last entry is .file_store_32, which unlike the others has no
		// leading separator.
		suffixes.add(".file_store_" + storeIndex);
		return suffixes.toArray(new String[suffixes.size()]);
	}

	public static String[] getHomeCandidates()
	{
		final ArrayList<String> roots = new ArrayList<String>();
		// Insertion order sets the priority findcachedir follows; a value repeated by a later
		// source, such as user.home equal to HOME, is kept only once.
		addHomeCandidate(roots, System.getenv("USERPROFILE"));
		addHomeCandidate(roots, System.getProperty("user.home"));
		addHomeCandidate(roots, System.getenv("HOME"));
		addHomeCandidate(roots, System.getenv("LOCALAPPDATA"));
		addHomeCandidate(roots, System.getProperty("user.dir"));
		addHomeCandidate(roots, System.getProperty("java.io.tmpdir"));
		return roots.toArray(new String[roots.size()]);
	}

	private static void addHomeCandidate(final ArrayList<String> roots, final String candidate)
	{
		if(candidate == null || candidate.length() == 0)
		{
			return;
		}
		if(!roots.contains(candidate))
		{
			roots.add(candidate);
		}
	}

	private static File findLegacyCache(final File rootDir, final File currentCacheRoot)
	{
		if(rootDir == null || !rootDir.exists())
		{
			return null;
		}
		final File[] children = rootDir.listFiles();
		if(children == null)
		{
			return null;
		}
		for(int i = 0; i < children.length; i++)
		{
			final File child = children[i];
			if(child == null || !child.isDirectory())
			{
				continue;
			}
			// The primary folder name itself ends with CACHE_SUFFIX, so it must be skipped or it
			// would be found as its own legacy copy.
			if(currentCacheRoot != null && child.equals(currentCacheRoot))
			{
				continue;
			}
			final String name = child.getName();
			if(name == null)
			{
				continue;
			}
			// The first matching directory wins, in whatever order listFiles returns them.
			if(name.endsWith(CACHE_SUFFIX))
			{
				return child;
			}
		}
		return null;
	}

	private static boolean migrateLegacyCache(final File legacyCache, final File currentCacheRoot)
	{
		if(legacyCache == null || !legacyCache.exists() || currentCacheRoot.exists())
		{
			return false;
		}
		try
		{
			// renameTo moves the whole folder in one call and reports failure as false, for
			// example when the move would cross file systems.
			return legacyCache.renameTo(currentCacheRoot);
		}
		catch(Exception exception)
		{
			return false;
		}
	}
	private cachedir(){}

	public static int storeid = 32;
	public static RandomAccessFile cache_dat = null;
	/**
	 * Filled by run with the handles for idx0 to idx4; a slot stays null if its open fails.
	 */
	public static final RandomAccessFile[] cache_idx = new RandomAccessFile[5];
}
