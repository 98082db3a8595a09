/*
 * Starts a game client either as a standalone window (main, then doFrame) or as an applet (init,
 * then doApplet). Both paths call readVars, which checks the cache and fills the static params
 * table that getParameter serves back to the client. startclient then hands this applet to client
 * and runs its init and start. In window mode, openFrame nests the applet in aJPanel inside
 * aJFrame and registers one resize listener. syncClientViewport then keeps the Swing sizes, the
 * minimum sizes and the game's viewport state in step, either resizing the renderer at once or
 * handing the resize to the game thread. getAppletContext, getCodeBase and getDocumentBase supply
 * the applet environment a browser page would otherwise give.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public class new_GUI extends Applet {
  private static final long serialVersionUID = 1L;
  /**
   * The default size is applied as the preferred size of both the applet and aJPanel, so pack
   * sizes the frame around it.
   */
  private static final int DEFAULT_CLIENT_WIDTH = 1080;
  private static final int DEFAULT_CLIENT_HEIGHT = 720;
  /**
   * Fallback viewport minimum, used when ClientViewportManager reports a non-positive minimum.
   */
  private static final int MIN_CLIENT_WIDTH = 640;
  private static final int MIN_CLIENT_HEIGHT = 420;

  static {
    // Runs once when the class loads, before main or init can create any AWT component of this
    // class.
    Java2DWorkarounds.apply();
  }
  /**
   * Static and shared by every instance; readVars fills it and getParameter reads it.
   */
  public static Properties params = new Properties();
  public JFrame mainFrame;
  public JPanel mainPane = new JPanel();
  /**
   * readVars copies this into lobbyaddress, and getCodeBase builds its URL from it, so a servaddr
   * override must be applied before readVars.
   */
  public static String SERVER_IP = "203.0.113.10";
  public int lang = 0;
  public JFrame aJFrame;
  public JPanel aJPanel = new JPanel();
  public JPanel totalPanel;
  public static boolean rs = false;
  
  /**
   * The order matters: logging comes first so failures are recorded, an update check may relaunch
   * and end this process, and the server override is applied before doFrame reads the parameters.
   */
  public static void main(String[] args) {
    ClientDebugLog.installUncaughtHandler();
    ClientDebugLog.startup("new_GUI.main begin");
    // When a newer installed update is launched, this process exits without ever opening a window.
    if (ClientAutoUpdater.launchInstalledUpdateIfNewer(args)) {
      ClientShutdown.exitProcess();
      return;
    }
    JFrame.setDefaultLookAndFeelDecorated(false);
    JDialog.setDefaultLookAndFeelDecorated(false);
    // Any failure while choosing Nimbus is swallowed and leaves the default look and feel.
    // openFrame later sets the system look and feel, which replaces this one when that call
    // succeeds.
    try {
      for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
        if ("Nimbus".equals(info.getName())) {
          javax.swing.UIManager.setLookAndFeel(info.getClassName());
        }
      }
    } catch (Exception e) {}
    applyServerOverride(args);
    new new_GUI().doFrame();
  }

  /**
   * The argument after each case-insensitive "servaddr" becomes the server address, and that value
   * is skipped by the loop. With "servaddr X", SERVER_IP becomes "X"; if the flag appears twice,
   * the later one wins.
   */
  static void applyServerOverride(String[] args) {
    for (int i = 0; i < args.length; i++) {
      if (args[i].equalsIgnoreCase("servaddr")) {
        i++;
        SERVER_IP = args[i];
        ClientDebugLog.startup("server override applied");
      }
    }
  }

  /**
   * Applet entry point: no frame is created, so the resize bridge and the frame minimum logic stay
   * inactive.
   */
  public void init() {
    doApplet();
  }

  /**
   * Startup errors are only logged here. By contrast, doFrame shows a dialog and exits.
   */
  void doApplet() {
    try {
      ClientDebugLog.installUncaughtHandler();
      ClientDebugLog.startup("doApplet begin");
      readVars();
      startclient();
    } catch (Exception e) {
      ClientDebugLog.error("doApplet startup failed", e);
      e.printStackTrace();
    }
  }

  /**
   * readVars must come before startclient because the client reads params. openFrame runs before
   * startclient so the applet already sits in a visible frame. The final sync is needed because
   * syncClientViewport returns early while no game canvas exists, which is the case before
   * startclient.
   */
  public void doFrame() {
    try {
      ClientDebugLog.installUncaughtHandler();
      ClientDebugLog.startup("doFrame begin");
      readVars();
      ClientDebugLog.startup("doFrame readVars complete");
      openFrame();
      ClientDebugLog.startup("doFrame openFrame complete");
      ClientAutoUpdater.startBackgroundCheck();
      ClientDebugLog.startup("doFrame update check started");
      startclient();
      ClientDebugLog.startup("doFrame startclient returned");
      syncClientViewport();
      ClientDebugLog.startup("doFrame initial viewport sync complete");
    } catch (Exception e) {
      ClientDebugLog.error("doFrame startup failed", e);
      e.printStackTrace();
      // Any startup exception, including the one startclient rethrows, ends here with an error
      // dialog followed by process exit.
      JOptionPane.showMessageDialog(null,
          "Buried614 could not finish starting.\nCheck client-startup.log in your Buried614_Cache folder.",
          "Buried614 Startup Failed", JOptionPane.ERROR_MESSAGE);
      ClientShutdown.exitProcess();
    }
  }

  /**
   * The cache download runs first and may throw IOException before any parameter is set. Every
   * call rewrites the same keys, so calling this again is harmless.
   */
  public void readVars() throws IOException {
    ClientDebugLog.startup("readVars begin");
    new CacheDownloader().downloadCache();
    ClientDebugLog.startup("cache check complete");
    params.put("cabbase", "g.cab");
    params.put("java_arguments", "-Xmx1024m -Dsun.java2d.noddraw=true -Dsun.java2d.d3d=false");
    params.put("colourid", "0");
    params.put("worldid", "16");
    params.put("lobbyid", "15");
    params.put("demoid", "0");
    params.put("demoaddress", "");
    params.put("modewhere", "0");
    params.put("modewhat", "0");
    params.put("lang", "0");
    params.put("objecttag", "0");
    params.put("js", "1");
    params.put("game", "0");
    params.put("affid", "0");
    params.put("advert", "0");
    params.put("settings", "wwGlrZHF5gJcZl7tf7KSRh0MZLhiU0gI0xDX6DwZ-Qk");
    params.put("country", "0");
    params.put("haveie6", "0");
    params.put("havefirefox", "1");
    params.put("cookieprefix", "");
    params.put("cookiehost", "203.0.113.11");
    params.put("cachesubdirid", "0");
    params.put("crashurl", "");
    params.put("unsignedurl", "");
    params.put("sitesettings_member", "1");
    params.put("frombilling", "false");
    params.put("sskey", "");
    params.put("force64mb", "false");
    params.put("worldflags", "8");
    // Copied at call time, so later changes to SERVER_IP do not reach this entry.
    params.put("lobbyaddress", SERVER_IP);
    params.put("icon", "icon.png");
    ClientDebugLog.startup("readVars parameters ready");
  }

  /**
   * One listener is shared by the panel, the frame and its content pane, so a single user resize
   * can trigger several syncs. Those repeats mostly end in the cheap no-change branch of
   * syncClientViewport.
   */
  private void installResizeBridge() {
    ComponentAdapter resizeListener = new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        Dimension target = getViewportTargetSize();
        ResizeDiagnostics.log("new_GUI.componentResized", "source=" + ResizeDiagnostics.sizeOf(e.getComponent()) + " target=" + target.width + "x" + target.height);
        syncClientViewport();
      }
    };
    aJPanel.addComponentListener(resizeListener);
    if (aJFrame != null) {
      aJFrame.addComponentListener(resizeListener);
      java.awt.Container contentPane = aJFrame.getContentPane();
      if (contentPane != null) {
        contentPane.addComponentListener(resizeListener);
      }
    }
  }

  /**
   * The Swing components are sized even before the game canvas exists. After that, the game's
   * viewport state changes only when the new size actually alters something.
   */
  private void syncClientViewport() {
    if (aJPanel == null) {
      return;
    }
    final Dimension target = getViewportTargetSize();
    final int targetWidth = target.width;
    final int targetHeight = target.height;
    if (targetWidth <= 0 || targetHeight <= 0) {
      return;
    }
    // This is read before any sizes are applied, so the choice between immediate and deferred
    // renderer resize uses the state from before this call.
    boolean shouldDeferRendererResize = ClientViewportManager.shouldDeferRendererResize();
    ResizeDiagnostics.log("new_GUI.syncClientViewport.start", "target=" + targetWidth + "x" + targetHeight);
    applySwingViewportSize(targetWidth, targetHeight);
    try {
      if (CanvasHolder.gameCanvas == null) {
        return;
      }
      // Snapshot the viewport state so a change caused by the new size can be detected
      int previousFlagCount = ContainerSizeState.containerWidth;
      int previousInstanceCount = ContainerSizeState.containerHeight;
      int previousDefaultWidth = LogicalViewport.defaultWidth;
      int previousInitialCapacity = LogicalViewportSize.initialCapacity;
      ClientViewportManager.applyRequestedContainerSize(targetWidth, targetHeight);
      ClientViewportManager.applyBaseViewportSize(targetWidth, targetHeight);
      // A pending resize request also counts as a change, so a queued resize is still driven
      // through even if the sizes already match.
      boolean viewportChanged = previousFlagCount != ContainerSizeState.containerWidth
          || previousInstanceCount != ContainerSizeState.containerHeight
          || previousDefaultWidth != LogicalViewport.defaultWidth
          || previousInitialCapacity != LogicalViewportSize.initialCapacity
          || CanvasHolder.gameCanvas.getWidth() != targetWidth
          || CanvasHolder.gameCanvas.getHeight() != targetHeight
          || ResizeRequestState.resizePending;
      // Nothing changed, so only a repaint is requested and the renderer is left alone.
      if (!viewportChanged) {
        CanvasHolder.gameCanvas.repaint();
        ResizeDiagnostics.log("new_GUI.syncClientViewport.noResizeNeeded", "target=" + targetWidth + "x" + targetHeight);
        return;
      }
      if (!shouldDeferRendererResize) {
        ResizeDiagnostics.log("new_GUI.syncClientViewport.beforeMethod472", "target=" + targetWidth + "x" + targetHeight);
        RendererResizer.resizeRenderer(-2);
        ResizeDiagnostics.log("new_GUI.syncClientViewport.afterMethod472", "target=" + targetWidth + "x" + targetHeight);
        // The interface refresh runs only when openRootInterface holds a value other than -1.
        if (InterfaceStateHolder.openRootInterface != -1) {
          GameClientRefresher.refresh(true, true);
        }
      } else {
        // The deferred path returns without forcing a redraw; the game thread performs the resize
        // later.
        ClientViewportManager.requestGameThreadResize(targetWidth, targetHeight, "awt-native-renderer");
        ResizeDiagnostics.log("new_GUI.syncClientViewport.deferNativeRenderer", "target=" + targetWidth + "x" + targetHeight);
        return;
      }
      forceFullViewportRedraw();
      CanvasHolder.gameCanvas.repaint();
      ResizeDiagnostics.log("new_GUI.syncClientViewport.end", "target=" + targetWidth + "x" + targetHeight);
    } catch (Throwable t) {
      ResizeDiagnostics.log("new_GUI.syncClientViewport.error", t.getClass().getName());
    }
  }

  /**
   * Takes the larger of the panel and content-pane sizes, then raises each side to at least the
   * minimum. With a panel of 1000x700, a content pane of 1000x721 and a minimum of 640x420, the
   * result is 1000x721. With no frame, or with 0x0 components, the result is just the minimum.
   */
  private Dimension getViewportTargetSize() {
    int width = 0;
    int height = 0;
    Dimension minimum = getViewportMinimumSize();
    if (aJPanel != null) {
      width = Math.max(width, aJPanel.getWidth());
      height = Math.max(height, aJPanel.getHeight());
    }
    if (aJFrame != null) {
      java.awt.Container contentPane = aJFrame.getContentPane();
      if (contentPane != null) {
        width = Math.max(width, contentPane.getWidth());
        height = Math.max(height, contentPane.getHeight());
      }
    }
    return new Dimension(Math.max(minimum.width, width), Math.max(minimum.height, height));
  }

  /**
   * Both sides fall back together: a reported 800x0 becomes 640x420, not 800x420.
   */
  private Dimension getViewportMinimumSize() {
    int width = ClientViewportManager.currentMinimumViewportWidth();
    int height = ClientViewportManager.currentMinimumViewportHeight();
    if (width <= 0 || height <= 0) {
      width = MIN_CLIENT_WIDTH;
      height = MIN_CLIENT_HEIGHT;
    }
    return new Dimension(width, height);
  }

  /**
   * Minimums are set first so the frame can grow before the panel and applet are sized. revalidate
   * and validate run only on a real change, which keeps listener-driven calls from relaying out
   * endlessly.
   */
  private void applySwingViewportSize(int width, int height) {
    Dimension size = new Dimension(width, height);
    applyViewportMinimum(getViewportMinimumSize(), size);
    boolean panelChanged = applyComponentSize(aJPanel, size);
    boolean appletChanged = applyComponentSize(this, size);
    if (panelChanged) {
      aJPanel.revalidate();
    }
    if (appletChanged) {
      validate();
    }
    if (panelChanged || appletChanged) {
      ResizeDiagnostics.log("new_GUI.syncClientViewport.swingSizeApplied", "target=" + width + "x" + height + " panelChanged=" + panelChanged + " appletChanged=" + appletChanged);
    }
  }

  private void applyViewportMinimum(Dimension minimum, Dimension target) {
    if (minimum == null || target == null) {
      return;
    }
    applyComponentMinimum(this, minimum);
    applyComponentMinimum(aJPanel, minimum);
    if (aJFrame == null) {
      return;
    }
    Insets insets = aJFrame.getInsets();
    // The frame minimum adds the window insets and the menu bar to the viewport minimum. Example:
    // 640x420 with insets of 8 on each side and 31 on top and a 21 px menu bar gives 656x480.
    int menuHeight = aJFrame.getJMenuBar().getPreferredSize().height;
    int frameMinWidth = minimum.width + insets.left + insets.right;
    int frameMinHeight = minimum.height + insets.top + insets.bottom + menuHeight;
    Dimension frameMinimum = new Dimension(frameMinWidth, frameMinHeight);
    Dimension frameMinimumSize = aJFrame.getMinimumSize();
    if (frameMinimumSize == null
        || frameMinimumSize.width != frameMinimum.width
        || frameMinimumSize.height != frameMinimum.height) {
      aJFrame.setMinimumSize(frameMinimum);
    }
    java.awt.Container contentPane = aJFrame.getContentPane();
    // The frame only ever grows here, because each side is the larger of the current frame size
    // and target plus decorations. For a 1080x720 target with 8 px side and bottom insets, a 31 px
    // top inset and a 21 px menu bar, a smaller frame becomes 1096x780.
    if (contentPane != null && (contentPane.getWidth() < target.width || contentPane.getHeight() < target.height)) {
      int desiredWidth = Math.max(aJFrame.getWidth(), target.width + insets.left + insets.right);
      int desiredHeight = Math.max(aJFrame.getHeight(), target.height + insets.top + insets.bottom + menuHeight);
      if (aJFrame.getWidth() != desiredWidth || aJFrame.getHeight() != desiredHeight) {
        aJFrame.setSize(desiredWidth, desiredHeight);
      }
    }
  }

  /**
   * The minimum is set only when it differs, so repeated syncs fire no redundant property changes.
   */
  private void applyComponentMinimum(java.awt.Component component, Dimension minimum) {
    if (component == null) {
      return;
    }
    Dimension currentMinimum = component.getMinimumSize();
    if (currentMinimum == null || currentMinimum.width != minimum.width || currentMinimum.height != minimum.height) {
      component.setMinimumSize(minimum);
    }
  }

  /**
   * Returns true when either the preferred size or the actual size had to change. The caller uses
   * that to decide whether to relayout.
   */
  private boolean applyComponentSize(java.awt.Component component, Dimension size) {
    if (component == null) {
      return false;
    }
    boolean changed = false;
    Dimension preferred = component.getPreferredSize();
    if (preferred == null || preferred.width != size.width || preferred.height != size.height) {
      component.setPreferredSize(size);
      changed = true;
    }
    if (component.getWidth() != size.width || component.getHeight() != size.height) {
      component.setSize(size);
      changed = true;
    }
    return changed;
  }

  private void forceFullViewportRedraw() {
    ResizeDiagnostics.log("new_GUI.forceFullViewportRedraw");
    ClientViewportManager.requestFrameRefresh();
  }

  /**
   * Safe to call from any thread, because the work is posted to the event dispatch thread. Beyond
   * the sync, it also forces layout and repaint on the panel, the frame and the canvas.
   */
  public void forceViewportSync() {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        ResizeDiagnostics.log("new_GUI.forceViewportSync.start");
        syncClientViewport();
        if (aJPanel != null) {
          aJPanel.revalidate();
          aJPanel.repaint();
        }
        if (aJFrame != null) {
          aJFrame.validate();
          aJFrame.repaint();
        }
        if (CanvasHolder.gameCanvas != null) {
          CanvasHolder.gameCanvas.invalidate();
          CanvasHolder.gameCanvas.repaint();
        }
        ResizeDiagnostics.log("new_GUI.forceViewportSync.end");
      }
    });
  }
  
  void openFrame() {
    ClientDebugLog.startup("openFrame begin");
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      JFrame.setDefaultLookAndFeelDecorated(false);
      JDialog.setDefaultLookAndFeelDecorated(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    aJFrame = new JFrame("Buried614");
    // Closing does nothing by default; the listener sends the close through ClientShutdown
    // instead.
    aJFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    aJFrame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        ClientShutdown.exitProcessFromWindow();
      }
    });
    aJFrame.setLayout(new BorderLayout());
    // The Options menu drops down over the game canvas (hence the heavyweight popups above).
    JMenu options = new JMenu("Options");
    JMenuItem fKeys = options.add(new JMenuItem("F-Key Setup..."));
    fKeys.addActionListener(e -> FKeybindSettingsDialog.open(CanvasHolder.gameCanvas));
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(options);
    aJFrame.setJMenuBar(menuBar);
    aJFrame.setResizable(true);
    LauncherIcon.apply(aJFrame);
    aJPanel.setLayout(new BorderLayout());
    // The applet and the panel share the default preferred size and the current viewport minimum.
    this.setPreferredSize(new Dimension(DEFAULT_CLIENT_WIDTH, DEFAULT_CLIENT_HEIGHT));
    aJPanel.setPreferredSize(new Dimension(DEFAULT_CLIENT_WIDTH, DEFAULT_CLIENT_HEIGHT));
    Dimension viewportMinimum = getViewportMinimumSize();
    this.setMinimumSize(viewportMinimum);
    aJPanel.setMinimumSize(viewportMinimum);
    aJPanel.add(this, BorderLayout.CENTER);
    aJFrame.getContentPane().add(aJPanel, BorderLayout.CENTER);
    // Installed before pack and setVisible, so the resizes they cause already reach
    // syncClientViewport.
    installResizeBridge();
    aJFrame.pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int frameWidth = aJFrame.getSize().width;
    int frameHeight = aJFrame.getSize().height;
    // Centers the packed frame: a 1920x1080 screen and a 1096x780 frame give a location of (412,
    // 150).
    int x = (screenSize.width - frameWidth) / 2;
    int y = (screenSize.height - frameHeight) / 2;
    aJFrame.setLocation(x, y);
    aJFrame.setVisible(true);
    ClientDebugLog.startup("openFrame visible size=" + aJFrame.getWidth() + "x" + aJFrame.getHeight());
    // Runs once the frame is visible, so real component sizes are known. The canvas does not exist
    // yet, so only the Swing sizes are applied.
    syncClientViewport();
  }


  public void startclient() {
    try {
      ClientDebugLog.startup("startclient provide loader");
      // The loader applet is handed over before the client is constructed, and init runs before
      // start.
      client.provideLoaderApplet(this);
      client gameClient = new client();
      ClientDebugLog.startup("startclient init begin");
      gameClient.init();
      ClientDebugLog.startup("startclient init complete");
      gameClient.start();
      ClientDebugLog.startup("startclient start complete");
    } catch (Exception e) {
      ClientDebugLog.error("startclient failed", e);
      e.printStackTrace();
      // Rethrown unchecked so that doFrame's handler can show its dialog; doApplet logs it
      // instead.
      throw new RuntimeException("Client startup failed", e);
    }
  }

  /**
   * Draws a loading screen only until the game canvas exists; after that, the canvas does its own
   * drawing.
   */
  public void paint(Graphics g) {
    super.paint(g);
    try {
      if (CanvasHolder.gameCanvas != null) {
        return;
      }
      g.setColor(Color.black);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(new Color(255, 204, 0));
      g.drawString("Loading Buried614...", 20, 30);
    } catch (Throwable ignored) {
    }
  }
  
  /**
   * Returns null for any key readVars did not set.
   */
  public String getParameter(String paramString) {
    return (String) params.get(paramString);
  }

  /**
   * The page's context: showDocument opens the URL in the system's browser where one exists
   * (ClientInfo.requestUrl) and logs it either way; the page has no other applets, media or streams.
   */
  static final AppletContext page = new AppletContext() {
    public void showDocument(URL url) {
      showDocument(url, "_top");
    }

    public void showDocument(URL url, String target) {
      // The value 78 is passed through unchanged, and only a returned state of 1 counts as opened.
      boolean opened = ClientHolder.clientInfo.requestUrl((byte) 78, url.toString()).state == 1;
      ClientDebugLog.startup((opened ? "link opened in the browser: " : "no browser could open the link: ") + url);
    }

    public void showStatus(String status) {
    }

    // The media, applet-lookup and stream methods return null or do nothing. The enumeration and
    // iterator methods return null too, not empty collections.
    public AudioClip getAudioClip(URL url) {
      return null;
    }

    public Image getImage(URL url) {
      return null;
    }

    public Applet getApplet(String name) {
      return null;
    }

    public Enumeration<Applet> getApplets() {
      return null;
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
      return null;
    }

    public Iterator<String> getStreamKeys() {
      return null;
    }
  };

  /**
   * Every instance returns the same static context.
   */
  public AppletContext getAppletContext() {
    return page;
  }

  /**
   * The document base is the same URL as the code base.
   */
  public URL getDocumentBase() {
    return getCodeBase();
  }

  /**
   * A new URL is built on each call, so it follows any servaddr override. If building it fails,
   * the stack trace is printed and null is returned.
   */
  public URL getCodeBase() {
    try {
      return new URL("http://" + SERVER_IP);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
