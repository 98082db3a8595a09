import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

/**
 * The game applet that new_GUI hosts. It puts the game canvas into the loader applet and runs the
 * game thread: a fixed 20 ms tick driven by the frame timer.
 */
public final class client extends Applet implements Runnable {
	private static final long serialVersionUID = 1L;
	/** One game tick, in the frame timer's nanoseconds. */
	private static final long TICK_NANOS = 20000000L;
	/** Opcodes are the packets' places in CacheBaseSub3's table; the sizes are variable (short). */
	static IncomingPacket incomingOpcode = new IncomingPacket(54, -2);
	static IncomingPacket secondIncomingOpcode = new IncomingPacket(96, -2);
	/** Component settings the server sets, keyed by component uid << 32 | slot. */
	static HashTable componentSettings = new HashTable(512);
	/**
	 * Returned when a component has no stored settings, so callers never get null; flags 0 enable
	 * no option and no use target.
	 */
	private static final ComponentSettings NO_SETTINGS = new ComponentSettings(0);
	/** Config 1397 is non-zero while the quick-prayer setup is shown. */
	private static int quickPrayerSetup;
	/**
	 * Null when the client runs as its own applet: the canvas then goes into this applet, and
	 * serverHost falls back to 127.0.0.1.
	 */
	private static Applet loaderApplet;
	/** The game state the last frame was drawn in. */
	private static int drawnState = -1;
	/** Which loading-screen elements are prepared. */
	private static boolean[] preparedElements;
	private Thread gameThread;
	/**
	 * Volatile because stop() runs on the applet's thread while run() reads it on the game thread.
	 */
	private volatile boolean stopped;

	/**
	 * Must be called before init, which reads the parameters and places the canvas through
	 * loaderApplet.
	 */
	static void provideLoaderApplet(Applet applet) {
		loaderApplet = applet;
		AppletHolder.applet = applet;
	}

	@Override
	public void init() {
		ClientHolder.client = this;
		readParameters();
		// The login server and the active server start as the same object.
		ServerConfig.loginServer = ServerConfig.activeServer = new ServerConfig(serverHost(), serverPort(), 0);
		createCanvas();
		// The input listeners attach to the canvas createCanvas just made, so this must come after
		// it.
		MouseInputHolder.mouseInput = MouseInputFactory.create(CanvasHolder.gameCanvas, true);
		KeyboardInputHolder.keyboardInput = KeyboardInputFactory.createNamedView(true, CanvasHolder.gameCanvas, (byte) -10);
		ClientHolder.clientInfo = new ClientInfo();
		PairCheckerB.startAudio(ClientHolder.clientInfo);
		ClientDebugLog.startup("client init: game canvas created");
	}

	@Override
	public void start() {
		stopped = false;
		// stopped is reset first, so a thread that has not yet seen stop() keeps running and no
		// second one is started.
		if (gameThread == null || !gameThread.isAlive()) {
			gameThread = new Thread(this, "game");
			// A daemon thread does not keep the JVM alive on its own.
			gameThread.setDaemon(true);
			gameThread.start();
		}
	}

	@Override
	public void stop() {
		// The loop ends after its current pass; the thread is not joined.
		stopped = true;
	}

	/** The game thread: runs the ticks the frame timer says are due, then draws (the loading bar while loading). */
	@Override
	public void run() {
		// Only set when there is none, so a native timer notifyStage set earlier is kept.
		if (TimeSource.clock == null)
			TimeSource.clock = new NanoTimer();
		int frames = 0;
		long second = System.currentTimeMillis();
		while (!stopped) {
			// The number of 20 ms ticks now due. The loop draws once per pass whatever that number
			// is.
			int ticks = TimeSource.clock.tick(1, TICK_NANOS);
			// One try covers all of this pass's ticks, so a failing tick also skips the ones left
			// in the pass.
			try {
				for (int index = 0; index < ticks; index++)
					tick();
			} catch (RuntimeException failure) {
				// reported (to the code base as well); the game thread goes on with the next tick
				GpuSprite.reportClientError("game tick", (byte) 47, failure);
			}
			if (ClientState.gameState < 3) {
				if (!drawLoadingScreen())
					EquipmentModelSet.drawLoadingBar(null, StatusIndex.loadingPercent, false, StatusOutputStream.loadingMessage, null, null);
			} else {
				drawFrame();
			}
			// frames drawn in the last second, shown by the debug overlay
			frames++;
			// Adding 1000 instead of taking the current time keeps the windows from drifting.
			// After a 3 s stall, the next passes report 1 until second catches up.
			if (System.currentTimeMillis() - second >= 1000L) {
				BufferPool.fps = frames;
				frames = 0;
				second += 1000L;
			}
		}
	}

	/** One game tick: first any resize or redraw asked from the UI thread, then, while logged in (state 10), the game logic. */
	private static void tick() {
		// The flag is cleared before the resize, so the resize runs on the game thread once per
		// request.
		if (ResizeRequestState.resizePending) {
			ResizeRequestState.resizePending = false;
			RendererResizer.resizeRenderer(-2);
		}
		if (RefreshState.frameRefreshRequested) {
			RefreshState.frameRefreshRequested = false;
			java.util.Arrays.fill(RedrawTracker.dirtyFlags, true);
		}
		// A new tick's input: the mouse handler hands over the events gathered since the last
		// tick, and last tick's key records are dropped.
		if (MouseInputHolder.mouseInput != null)
			MouseInputHolder.mouseInput.setState(-125);
		KeyRecorder.keyCount = 0;
		KeyQueue.eventCount = 0;
		// The file server connection is kept up in every state; the loading stages run in states
		// 0 to 2 (stages 6 and 10 set 1 and 2) until the last one sets the login state 3.
		TileBoundsX.keepConnected();
		// The loading stages run only in states 0 to 2.
		if (ClientState.gameState < 3)
			LocRouteDef.updateLoadingState(-5823);
		// Login keys are handled only while no root interface is open.
		if (ClientState.gameState == 3 && InterfaceStateHolder.openRootInterface == -1)
			LoginScreen.handleKeys();
		// While LoginState.step is 3, the login request is polled and no packets are read.
		if (LoginState.step == 3)
			LoginRequest.poll();
		else
			ConnectionManager.readPackets();
		RendererSwitchState.finishSwitch();
		// the game runs once the server's first player update has placed the local player
		if (ClientState.gameState == 10 && GameWorld.myPlayer != null) {
			if (PendingLoadHolder.pendingRegion != -1) RegionLoader.loadRegion(true, PendingLoadHolder.pendingRegion);
			// Incremented before animateLights, which is given the new value.
			GameClock.defaultCounter++;
			MapRegion.animateLights(GameClock.defaultCounter);
			InterfaceStateHolder.tick();
			GlArrayBuffer.processGameTick(22190);
			// While the console is open, chat keys and camera keys are both skipped.
			if (ConsoleAnimation.open) ListCursor.focusLost(352805641); else ChatInput.handleKeys();
			if (!ConsoleAnimation.open) CameraKeys.tick();
			Mobile.updateAll();
			Projectile.advanceAll();
		}
	}

	/**
	 * Draws the cache's loading screen (index 33, SceneStateReset.configEntries) through the toolkit
	 * once its fonts are loaded: each element once it is ready, prepared the first time. False (the
	 * plain loading bar is drawn instead) while there is none.
	 */
	private static boolean drawLoadingScreen() {
		Renderable[] elements = SceneStateReset.configEntries;
		DisplayTarget toolkit = ComponentDrawer.renderContext;
		if (elements == null || toolkit == null || Fonts.defaultFont == null)
			return false;
		// Remade only when the length changes, so a new array of the same length keeps the old
		// prepared flags.
		if (preparedElements == null || preparedElements.length != elements.length)
			preparedElements = new boolean[elements.length];
		toolkit.setLayer(0xff000000);
		for (int i = 0; i < elements.length; i++) {
			// An element that is not ready is skipped and tried again on the next frame; prepare
			// runs only the first time it is drawn.
			if (elements[i] == null || !elements[i].isReady(-29581))
				continue;
			if (!preparedElements[i])
				elements[i].prepare((byte) -98);
			preparedElements[i] = true;
			elements[i].draw(true, (byte) -98);
		}
		toolkit.commit();
		return true;
	}

	/**
	 * Draws a frame through the toolkit and shows it: in the game (state 10) the game frame, in the
	 * login state (3) the login screen (unless an interface is open) and the open interface.
	 */
	private static void drawFrame() {
		DisplayTarget toolkit = ComponentDrawer.renderContext;
		Canvas canvas = CanvasHolder.gameCanvas;
		// Nothing is drawn until both the toolkit and the canvas exist.
		if (toolkit == null || canvas == null)
			return;
		// the game frame waits for the local player; the login screen stays until then
		if (ClientState.gameState == 10 && GameWorld.myPlayer == null)
			return;
		try {
			// Interfaces redraw only their dirty rectangles: a new state or a changed surface
			// (WorldStateHolder.dirty, set by the frame draw) clears the whole frame and marks all.
			if (ClientState.gameState != drawnState) {
				drawnState = ClientState.gameState;
				WorldStateHolder.dirty = true;
			}
			if (WorldStateHolder.dirty) {
				WorldStateHolder.dirty = false;
				toolkit.setLayer(0xff000000);
				java.util.Arrays.fill(RedrawTracker.dirtyFlags, true);
			}
			if (ClientState.gameState == 10) {
				NoiseRenderer.renderFrame((byte) -9, SceneGridReset.getSyncedTime(0));
				ConsoleView.draw(toolkit, canvas.getWidth(), canvas.getHeight());
			} else if (ClientState.gameState == 3) {
				if (InterfaceStateHolder.openRootInterface == -1)
					LoginScreen.draw(toolkit, canvas.getWidth(), canvas.getHeight());
				WidgetPanel.updateLoadingState(-111);
			} else
				return;
			toolkit.commit();
		} catch (RuntimeException failure) {
			GpuSprite.reportClientError("frame", (byte) 47, failure);
		}
	}

	/**
	 * The launch parameters the loader applet holds (new_GUI.readVars): language, affiliate, the
	 * server environment ("modewhere", by id), the settings string and the session token (empty: none).
	 */
	private static void readParameters() {
		if (loaderApplet == null)
			return;
		// lang, affid and modewhere must be present integers. A missing or non-numeric one throws
		// NumberFormatException out of init.
		ClientConstants2.language = Integer.parseInt(loaderApplet.getParameter("lang"));
		LoginSettings.affiliateId = Integer.parseInt(loaderApplet.getParameter("affid"));
		ClientEnvironment.current = RequestQueue.findWorldById(Integer.parseInt(loaderApplet.getParameter("modewhere")), 88);
		LaunchParameters.settings = loaderApplet.getParameter("settings");
		String session = loaderApplet.getParameter("sskey");
		// A missing or empty token is stored as null.
		LaunchParameters.sessionToken = session == null || session.length() == 0 ? null : session;
	}

	/** The server host: the loader applet's code base host (new_GUI's servaddr). */
	private static String serverHost() {
		try {
			// With no loader applet this call throws NullPointerException, which gives 127.0.0.1.
			return loaderApplet.getCodeBase().getHost();
		} catch (RuntimeException unavailable) {
			return "127.0.0.1";
		}
	}

	/** The game server port: the loader's "port" parameter, else 43594. */
	private static int serverPort() {
		String port = loaderApplet == null ? null : loaderApplet.getParameter("port");
		// A non-numeric port parameter throws NumberFormatException.
		return port == null ? 43594 : Integer.parseInt(port);
	}

	/** Creates the game canvas in the loader applet (or in this applet when it has none). */
	private void createCanvas() {
		Container parent = loaderApplet != null ? loaderApplet : this;
		Canvas canvas = new Canvas();
		canvas.setBackground(Color.black);
		ClientViewportManager.configureGameCanvas(canvas);
		parent.setLayout(new BorderLayout());
		parent.add(canvas, BorderLayout.CENTER);
		parent.validate();
		// Otherwise AWT takes Tab for focus traversal and the game's key listener never sees it.
		canvas.setFocusTraversalKeysEnabled(false);
		CanvasHolder.gameCanvas = canvas;
	}

	/** Replaces the game canvas with a new one, so input listeners can be attached afresh. */
	final void reinitialize(boolean unused) {
		Canvas old = CanvasHolder.gameCanvas;
		// Removing first keeps the parent from holding two canvases, since BorderLayout lays out
		// only the last one added to CENTER.
		if (old != null && old.getParent() != null)
			old.getParent().remove(old);
		createCanvas();
	}

	/**
	 * The screen mode the graphics options ask for (CameraState.getDisplayMode's numbers): 3 moves
	 * the game canvas into a full-screen frame at the preferences' full-screen size (else the
	 * screen's), 1 and 2 bring it back into the window. The toolkit is made again on the moved canvas.
	 */
	static void setWindowMode(int mode) {
		Canvas canvas = CanvasHolder.gameCanvas;
		// Modes 1 and 2 both count as windowed, so switching between them only applies the mode
		// and the canvas is not moved.
		if (canvas == null || (mode == 3) == FullscreenMode.isActive()) {
			ClientViewportManager.applyRequestedDisplayMode(mode);
			return;
		}
		// Read before FullscreenMode.frame changes, so that leaving full screen can hand the old
		// frame to runUntilDone.
		Frame frame = FullscreenMode.frame;
		Container target = loaderApplet != null ? loaderApplet : ClientHolder.client;
		if (mode == 3) {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			GraphicsPreferences preferences = PreferencesHolder.preferences;
			// A preference of 0 or less falls back to the screen's size.
			int width = preferences.widthValue > 0 ? preferences.widthValue : screen.width;
			int height = preferences.heightValue > 0 ? preferences.heightValue : screen.height;
			target = FullscreenMode.frame = FrameLauncher.acquireFrame(0, ClientHolder.clientInfo, -1, width, height, 0);
			// On failure the method returns before the canvas is removed, so the canvas stays
			// where it was.
			if (target == null) {
				ClientDebugLog.graphics("full screen " + width + "x" + height + " not available");
				return;
			}
		} else
			FullscreenMode.frame = null;
		canvas.getParent().remove(canvas);
		target.add(canvas, BorderLayout.CENTER);
		target.validate();
		if (mode != 3)
			ConfigCache.runUntilDone(ClientHolder.clientInfo, frame, 56);
		canvas.requestFocus();
		ClientViewportManager.applyRequestedDisplayMode(mode);
		// The toolkit is made again for the moved canvas, and the resize is asked for last so that
		// it sees the canvas's new size.
		ResourceReference.switchRenderer(ActiveToolkit.toolkitId, (byte) 29);
		ClientViewportManager.requestGameThreadResize(canvas.getWidth(), canvas.getHeight(), "screen mode " + mode);
	}

	/** jagmisc is loaded: the frame timer switches to its native nano clock where that works. */
	final void notifyStage(int unused) {
		try {
			// Throwable is caught, not just Exception, so an Error from the constructor also
			// leaves the current timer in place.
			TimeSource.clock = new NativeNanoTimer();
			ClientDebugLog.startup("frame timer: native");
		} catch (Throwable unavailable) {
			ClientDebugLog.startup("frame timer: native clock unavailable");
		}
	}

	/** jaclib is loaded. */
	final void notifyRetry(byte unused) {
		ClientDebugLog.startup("jaclib ready");
	}

	/** Stops any camera turn left over from mouse input. */
	static void resetMouseCameraDrag() {
		YawInput.active = false;
		PitchInput.active = false;
		CameraMotion.yawSpeed = 0.0F;
		InputState.pitchSpeed = 0.0F;
	}

	static boolean isHidden(InterfaceDefinition definition) {
		return definition.hidden;
	}

	static ComponentSettings getComponentSettings(InterfaceDefinition definition) {
		// The cast to long comes before the shift; an int shifted by 32 would not move. Example:
		// uid 5, slot 3 gives 5 << 32 + 3 = 21474836483.
		ComponentSettings settings = (ComponentSettings) componentSettings.get(0, ((long) definition.uid << 32) + definition.componentIndex);
		return settings != null ? settings : NO_SETTINGS;
	}

	static void syncQuickPrayerMask(int config, int value) {
		// Only config 1397 is tracked; every other config is ignored.
		if (config == 1397)
			quickPrayerSetup = value;
	}

	static boolean isQuickPrayerSetupOpen() {
		return quickPrayerSetup != 0;
	}

	/** Draws a component tree within the clip; the mouse position is not needed for drawing. */
	static void drawComponents(InterfaceDefinition[] interfaces, int parentId, int clipLeft, int clipTop, int clipRight, int clipBottom, int offsetX, int offsetY, int mouseX, int mouseY) {
		InterfaceRenderer2.drawInterfaceTree(-1, clipLeft, offsetX, interfaces, -79, parentId, clipTop, clipRight, clipBottom, offsetY);
	}

	/** Settings bits: 1 + n enables option n, bits 11-17 say what the component can be used on. */
	static final class ComponentSettings extends LinkedNode {
		final int flags;

		ComponentSettings(int flags) {
			this.flags = flags;
		}

		final int getUseMask(boolean unused) {
			// Example: flags 0x1800 give (6144 >> 11) & 0x7f = 3.
			return flags >> 11 & 0x7f;
		}

		final boolean hasParam(int option, byte unused) {
			// + binds tighter than >>, so option n tests bit n + 1. Example: flags 6 enable
			// options 0 and 1.
			return (flags >> option + 1 & 1) != 0;
		}
	}
}
