/*
 * Points user.home at a fresh temporary folder before each test and restores it afterwards, so
 * cachedir resolves every path under that folder. The first test expects the root and game folder
 * paths to end in a separator and the game folder to be created. The second plants a game cache
 * under a folder named Old614_Cache and expects that folder to be gone and its three-byte file to
 * be found under the new root.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CacheDirTest {
	private String savedHome;
	private File home;

	@BeforeEach
	void useTemporaryHome() throws Exception {
		savedHome = System.getProperty("user.home");
		home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
	}

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", savedHome);
	}

	/** The game cache folder's name, as cachedir holds it. */
	private static String gameFolder() throws ReflectiveOperationException {
		// Reading the name by reflection, with access forced, lets the test use the game folder
		// name without spelling it out.
		java.lang.reflect.Field name = cachedir.class.getDeclaredField("GAME_CACHE_DIR");
		name.setAccessible(true);
		return (String) name.get(null);
	}

	@Test
	void createsTheCacheFolderAndItsGameFolderUnderTheHome() throws Exception {
		assertEquals(new File(home, "Buried614_Cache").getAbsolutePath() + File.separator, cachedir.findcachedir());
		String game = cachedir.findgamecachedir();
		assertEquals(new File(home, "Buried614_Cache/" + gameFolder()).getAbsolutePath() + File.separator, game);
		assertTrue(new File(game).isDirectory());
	}

	@Test
	void movesALegacyCacheIntoPlace() throws Exception {
		File legacy = new File(home, "Old614_Cache");
		assertTrue(new File(legacy, gameFolder()).mkdirs());
		Files.write(new File(legacy, gameFolder() + "/main_file_cache.dat2").toPath(), new byte[] { 1, 2, 3 });
		String root = cachedir.findcachedir();
		assertFalse(legacy.exists());
		assertEquals(3, new File(root, gameFolder() + "/main_file_cache.dat2").length());
	}
}
