/*
 * Checks that function-key binds are saved under the cache folder, read back, applied to key
 * presses, and ignored when the file has another version. Each test runs with user.home set to a
 * fresh temporary directory and restored afterwards, so nothing kept under the home directory
 * carries from one test to another.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FKeybindsTest {
	private String savedHome;

	@BeforeEach
	void useTemporaryHome() throws Exception {
		savedHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
	}

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", savedHome);
	}

	@Test
	void savedBindsAreReadBackFromTheCacheFolder() {
		FKeybinds binds = FKeybinds.defaults();
		binds.setActionForFunctionKey(6, FKeybindAction.MAGIC);
		binds.setActionForFunctionKey(1, FKeybindAction.NONE);
		// saveActive writes the binds to settings/fkeybinds.properties, which the next assert
		// checks.
		FKeybinds.saveActive(binds);
		File root = new File(cachedir.findcachedir());
		assertEquals(true, new File(root, "settings/fkeybinds.properties").isFile());
		FKeybinds loaded = FKeybinds.load(root);
		assertEquals(FKeybindAction.MAGIC, loaded.actionForFunctionKey(6));
		assertEquals(FKeybindAction.NONE, loaded.actionForFunctionKey(1));
		// F2 was never changed, so it must come back with its default action.
		assertEquals(FKeybindAction.EQUIPMENT, loaded.actionForFunctionKey(2));
	}

	@Test
	void anFKeyPressInTheGameTakesTheKeyOfItsBoundAction() {
		FKeybinds binds = FKeybinds.defaults();
		binds.setActionForFunctionKey(6, FKeybindAction.MAGIC);
		FKeybinds.saveActive(binds);
		java.awt.Canvas canvas = new java.awt.Canvas();
		KeyboardInputHolder.keyboardInput = new KeyboardState(canvas);
		KeyRecorder.keyCount = 0;
		// The counters are zeroed so the asserts below count only these two presses.
		KeyQueue.eventCount = 0;
		for (int key : new int[] { KeyEvent.VK_F6, KeyEvent.VK_F7 }) {
			KeyboardInputHolder.keyboardInput.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0L, 0, key, KeyEvent.CHAR_UNDEFINED));
			InputPoller.pollNext(0);
		}
		// Cleared so later tests do not get a keyboard tied to this canvas.
		KeyboardInputHolder.keyboardInput = null;
		assertEquals(1, KeyRecorder.keyCount, "F7 is bound to nothing");
		// The F6 press reaches the queue as MAGIC's default key code, not as F6.
		assertEquals(FKeybindAction.MAGIC.defaultInternalKeyCode(), ClientArrays.keyInputs[0].getKeyCode(false));
		assertEquals(1, KeyQueue.eventCount);
	}

	@Test
	void aFileOfAnotherVersionGivesTheDefaults() throws Exception {
		File root = new File(cachedir.findcachedir());
		new File(root, "settings").mkdirs();
		Files.write(new File(root, "settings/fkeybinds.properties").toPath(), "version=1\nF1=MAGIC\n".getBytes());
		// version=1 makes load drop the whole file, so F1 keeps its default action instead of
		// MAGIC.
		assertEquals(FKeybindAction.INVENTORY, FKeybinds.load(root).actionForFunctionKey(1));
	}
}
