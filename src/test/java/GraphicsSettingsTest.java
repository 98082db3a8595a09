import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * user.home and java.io.tmpdir point at one temporary folder for the whole class, so
 * preferences.dat lives in the cache folder under it.
 */
class GraphicsSettingsTest {
	@TempDir
	static Path home;

	private static String savedHome;
	private static String savedTmp;

	@BeforeAll
	static void pointCacheAtTemp() throws Exception {
		savedHome = System.getProperty("user.home");
		savedTmp = System.getProperty("java.io.tmpdir");
		System.setProperty("user.home", home.toString());
		System.setProperty("java.io.tmpdir", home.toString());
		ClientHolder.clientInfo = new ClientInfo();
		CanvasHolder.gameCanvas = new java.awt.Canvas();
		IdTables.ids = new int[0];
	}

	@AfterAll
	static void restore() {
		System.setProperty("user.home", savedHome);
		System.setProperty("java.io.tmpdir", savedTmp);
		ClientHolder.clientInfo = null;
		CanvasHolder.gameCanvas = null;
	}

	private static byte[] written(Preferences p) {
		// The buffer is sized for a full record, and only the first position bytes are returned.
		StreamBuffer b = new StreamBuffer(DebugFlag.settingsBufferSize(0));
		p.writeSettings(b, (byte) 98);
		byte[] out = new byte[b.position];
		System.arraycopy(b.buffer, 0, out, 0, out.length);
		return out;
	}

	private static Path prefsFile() {
		return IndexOpener.cacheFolder().toPath().resolve("preferences.dat");
	}

	@Test
	void newestFileRoundTripsThroughDiskAndOldVersionFallsBack() throws Exception {
		GraphicsPreferences p = new GraphicsPreferences(ClientHolder.clientInfo);
		p.toolkit = GraphicsModeProfile.DIRECTX_MODE;
		p.volumeA = 90;
		p.volumeE = 12;
		p.widthValue = 1280;
		p.heightValue = 720;
		p.savedInt = 0x12345678;
		p.extraLevel = 7;
		p.presetLevel = 2;
		p.featureLevel = 1;
		// the load applies the HD policy of the saved toolkit, so the record saved is one it keeps
		GraphicsModeProfile.applyHdDetailPolicy(p, p.toolkit);
		p.saveSettings(0, ClientHolder.clientInfo);
		byte[] first = Files.readAllBytes(prefsFile());
		// The first byte of the file is the record version.
		assertEquals(Preferences.VERSION, first[0]);
		assertEquals(GraphicsModeProfile.DIRECTX_MODE, GraphicsModeProfile.savedToolkitOrDefault(first));

		GraphicsPreferences back = new GraphicsPreferences(ClientHolder.clientInfo);
		assertEquals(GraphicsModeProfile.DIRECTX_MODE, back.toolkit);
		assertEquals(90, back.volumeA);
		assertEquals(12, back.volumeE);
		assertEquals(1280, back.widthValue);
		assertEquals(720, back.heightValue);
		assertEquals(0x12345678, back.savedInt);
		assertEquals(7, back.extraLevel);
		// savedMode is forced to 1 after a load; the rest is written back unchanged
		back.savedMode = p.savedMode;
		assertArrayEquals(first, written(back));

		// Version 13 (built by hand): no shadowQuality/highRes/volumeB/volumeE bytes and no
		// toolkit byte, so the record counts as unsaved and the safe toolkit is applied again.
		byte[] v13 = new byte[36];
		v13[0] = 13;
		v13[1] = 9; // renderScale, clamped to 4
		v13[14] = 100; // mode, clamped to 2
		v13[16] = 50; // volumeA
		v13[17] = 3; // volumeC
		// The sizes are big-endian 16-bit values: 5 * 256 + 0 = 1280 and 3 * 256 + 32 = 800.
		v13[19] = 5; v13[20] = 0; v13[21] = 3; v13[22] = 32; // width 1280, height 800
		v13[28] = 1; // override byte (version >= 6)
		Files.write(prefsFile(), v13);
		assertFalse(GraphicsModeProfile.hasSavedToolkit(v13));
		GraphicsPreferences old = new GraphicsPreferences(ClientHolder.clientInfo);
		assertEquals(GraphicsModeProfile.SAFE_MODE, old.toolkit);
		assertEquals(4, old.renderScale);
		assertEquals(2, old.mode);
		// In a version-13 record the byte at 16 loads as volumeB and the byte at 17 as volumeE.
		assertEquals(50, old.volumeB);
		assertEquals(3, old.volumeE);
		assertEquals(1280, old.widthValue);
		assertEquals(800, old.heightValue);
		// no usable record: the defaults were written back as the newest version
		assertEquals(Preferences.VERSION, Files.readAllBytes(prefsFile())[0]);
	}

	@Test
	void toolkitIdsMapWithTheirAntialiasAndHdPolicy() {
		// Ids outside 0..5 normalise to 0.
		assertEquals(0, GraphicsModeProfile.normalizeToolkit(6));
		assertEquals(0, GraphicsModeProfile.normalizeToolkit(-1));
		assertEquals(5, GraphicsModeProfile.normalizeToolkit(5));
		// 2 and 4 are not selectable and fall back to 0.
		assertEquals(0, GraphicsModeProfile.normalizeSelectableToolkit(2));
		assertEquals(0, GraphicsModeProfile.normalizeSelectableToolkit(4));
		assertEquals(1, GraphicsModeProfile.normalizeSelectableToolkit(1));
		// Only toolkit 3 gets 4 samples here; every listed id gives level 0 for setting 2.
		assertEquals(4, GraphicsModeProfile.antialiasSamplesForToolkit(3, 0));
		for (int t : new int[] { 0, 1, 2, 4, 5, 9 })
			assertEquals(0, GraphicsModeProfile.antialiasLevelForToolkit(t, 2));

		GraphicsPreferences p = new GraphicsPreferences(null);
		GraphicsModeProfile.applyStartupSafeDefaults(p);
		p.textureQuality = 2;
		// The software toolkit turns HD off. The native GL one turns on HD, shadows and high-res
		// textures, keeps texture quality 2, and sets shadow quality 1 and preset 3.
		GraphicsModeProfile.applyHdDetailPolicy(p, GraphicsModeProfile.SOFTWARE_MODE);
		assertFalse(p.hdEnabled);
		GraphicsModeProfile.applyHdDetailPolicy(p, GraphicsModeProfile.OPENGL_NATIVE_MODE);
		assertTrue(p.hdEnabled && p.shadowsEnabled && p.highResTextures);
		assertEquals(2, p.textureQuality);
		assertEquals(1, p.shadowQuality);
		assertEquals(3, p.presetLevel);

		// the toolkit byte's offset moves with the version; software and 0xff fall back to 0
		byte[] v20 = new byte[41];
		v20[0] = 20;
		// In version 20 the toolkit byte is at 0x27, and in version 14 at 0x24.
		v20[0x27] = 3;
		assertEquals(3, GraphicsModeProfile.savedToolkitOrDefault(v20));
		v20[0x27] = (byte) 0xff;
		assertEquals(0, GraphicsModeProfile.savedToolkitOrDefault(v20));
		byte[] v14 = new byte[0x25];
		v14[0] = 14;
		v14[0x24] = 2;
		assertTrue(GraphicsModeProfile.hasSavedToolkit(v14));
		// A stored 2 counts as saved but reads back as toolkit 0.
		assertEquals(0, GraphicsModeProfile.savedToolkitOrDefault(v14));
		// Two bytes are too short to hold the toolkit byte.
		assertFalse(GraphicsModeProfile.hasSavedToolkit(new byte[] { 17, 0 }));
	}

	@Test
	void rendererRequestSaveAndCancelRules() throws Exception {
		PreferencesHolder.preferences = new GraphicsPreferences(ClientHolder.clientInfo);
		PreferencesHolder.preferences.toolkit = GraphicsModeProfile.OPENGL_MODE;
		// Menu entry 2 is ignored and entry 5 maps to toolkit 1. Requesting 4 and saving 6 are
		// refused.
		assertEquals(GraphicsSettingsController.IGNORED_TOOLKIT, GraphicsSettingsController.menuToolkitOrIgnored(2));
		assertEquals(1, GraphicsSettingsController.menuToolkitOrIgnored(5));
		assertFalse(GraphicsSettingsController.requestToolkit(4));
		assertFalse(GraphicsSettingsController.saveToolkit(6));

		// save of an accepted toolkit reaches the file and applies the HD policy
		assertTrue(GraphicsSettingsController.saveToolkit(3));
		assertEquals(3, PreferencesHolder.preferences.toolkit);
		// Saving toolkit 3 applies its HD policy, which sets anisotropy 2.
		assertEquals(2, PreferencesHolder.preferences.anisotropyLevel);
		assertEquals(3, GraphicsModeProfile.savedToolkitOrDefault(Files.readAllBytes(prefsFile())));
		assertEquals(3, new GraphicsPreferences(ClientHolder.clientInfo).toolkit);

		// a request switches without saving; cancel rolls back to the saved toolkit once. The
		// switch itself stops at the sprite reload (no cache is loaded here) after it is counted.
		int switches = ResourceReference.rendererSwitchCalls;
		GraphicsSettingsController.cancelPendingToolkit();
		// With no pending request, cancel does not switch.
		assertEquals(switches, ResourceReference.rendererSwitchCalls);
		// ... and drops the npc models built for the old toolkit (the new one may take its slot)
		IncomingPacket.objectLoader = new ObjectDefinitionLoader(null, 0, true, null, null);
		// The seeded model lets the test see that the switch clears the cache.
		IncomingPacket.objectLoader.modelCacheA.put(0, true, "npc model of the old toolkit");
		switchTolerantly(() -> GraphicsSettingsController.requestToolkit(5));
		assertEquals(switches + 1, ResourceReference.rendererSwitchCalls);
		assertNull(IncomingPacket.objectLoader.modelCacheA.get(0, 0));
		// The request switched without saving: the saved toolkit stays 3, while anisotropy follows
		// the requested toolkit to 0.
		assertEquals(3, PreferencesHolder.preferences.toolkit);
		assertEquals(0, PreferencesHolder.preferences.anisotropyLevel);
		switchTolerantly(GraphicsSettingsController::cancelPendingToolkit);
		assertEquals(switches + 2, ResourceReference.rendererSwitchCalls);
		assertEquals(2, PreferencesHolder.preferences.anisotropyLevel);
		// A second cancel has nothing pending and does not switch.
		GraphicsSettingsController.cancelPendingToolkit();
		assertEquals(switches + 2, ResourceReference.rendererSwitchCalls);
		// a saved request is confirmed: cancel no longer switches
		switchTolerantly(() -> GraphicsSettingsController.requestToolkit(0));
		assertTrue(GraphicsSettingsController.saveToolkit(0));
		GraphicsSettingsController.cancelPendingToolkit();
		// Only the request switched; once saved, cancel adds nothing.
		assertEquals(switches + 3, ResourceReference.rendererSwitchCalls);
		assertEquals(0, GraphicsModeProfile.savedToolkitOrDefault(Files.readAllBytes(prefsFile())));
	}

	@Test
	void optionsSaveKeepsTheRunningToolkitAndCancelRestoresTheSavedOne() throws Exception {
		PreferencesHolder.preferences = new GraphicsPreferences(ClientHolder.clientInfo);
		InterfaceDefinition[] options = { widget(0, 0, "Safe Mode"), widget(0, 20, null), widget(150, 0, "OpenGL"),
				widget(150, 20, null, 100, 1), widget(300, 0, "DirectX"), widget(300, 20, null, 100, 3),
				widget(150, 100, "Save"), widget(150, 120, null, 101), widget(300, 100, "Cancel"),
				widget(300, 120, null, 102) };
		GraphicsOptionsUiPatcher.patchInterfaceGroup(1000, options);
		// Safe Mode's label and the click area under it get DirectX's script with toolkit 0
		assertArrayEquals(new Object[] { 100, 0 }, options[1].ops);
		ActiveToolkit.toolkitId = GraphicsModeProfile.DIRECTX_MODE;
		// Save (script 101) writes the running toolkit id, here DirectX's 3.
		runScript(101);
		assertEquals(3, GraphicsModeProfile.savedToolkitOrDefault(Files.readAllBytes(prefsFile())));

		int switches = ResourceReference.rendererSwitchCalls;
		switchTolerantly(() -> runScript(100, 1));
		switchTolerantly(() -> runScript(102));
		// Requesting OpenGL and then cancelling switches twice, and the saved DirectX toolkit is
		// restored.
		assertEquals(switches + 2, ResourceReference.rendererSwitchCalls);
		assertEquals(3, PreferencesHolder.preferences.toolkit);
		// The running toolkit id is static and is reset for the other tests.
		ActiveToolkit.toolkitId = 0;
	}

	/** A widget of the options: a label when text is given, else a click area running the script. */
	private static InterfaceDefinition widget(int x, int y, String text, Object... script) {
		InterfaceDefinition d = new InterfaceDefinition();
		d.x = x;
		d.y = y;
		d.width = 100;
		d.height = 14;
		d.text = text;
		d.ops = script.length == 0 ? null : script;
		return d;
	}

	private static void runScript(Object... arguments) {
		ScriptEnvironment call = new ScriptEnvironment();
		call.arguments = arguments;
		ScriptRunner.run(call);
	}

	/**
	 * A switch ends in a NullPointerException at the sprite reload because no cache is loaded. The
	 * switch counter has already been raised by then.
	 */
	private static void switchTolerantly(Runnable r) {
		try {
			r.run();
		} catch (NullPointerException noCacheLoaded) {
		}
	}
}
