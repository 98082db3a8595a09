/*
 * Appends a one-line snapshot of window, canvas, renderer and viewport state to a log file
 * whenever a resize-related event is reported, but only when enabled by a system property or a
 * marker file. Each line is built outside the lock, then compared with the previous one, so runs
 * of identical lines collapse into periodic repeat counts. Every probe of client state catches its
 * own errors, and log swallows everything, so a failure only loses or degrades a line.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

final class ResizeDiagnostics {

   private static final Object LOCK = new Object();
   private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
   /**
    * Resolved once at class load; the file sits in the working directory, or in its parent when
    * the working directory is named src or bin.
    */
   private static final File LOG_FILE = resolveLogFile();
   /**
    * Fixed at class load, so creating or deleting the marker file later has no effect until the
    * next start.
    */
   private static final boolean ENABLED = resolveEnabled();
   /**
    * The last body written and how many identical bodies have followed it; both are read and
    * changed only under LOCK.
    */
   private static String lastBody = null;
   private static int repeatCount = 0;

   static void log(String event) {
      ResizeDiagnostics.log(event, (String)null);
   }

   static void log(String event, String details) {
      if (!ENABLED) {
         return;
      }
      try {
         String body = buildBody(event, details);
         Object lock = LOCK;
         synchronized(lock) {
            // Example: 65 identical bodies in a row write the first line, then repeat lines at
            // counts 30 and 60, and on the next different body a repeat-end=64 line before the new
            // one.
            if (body.equals(lastBody)) {
               ++repeatCount;
               if (repeatCount % 30 == 0) {
                  writeLine(ResizeDiagnostics.timestamp() + " repeat=" + repeatCount + " " + body);
               }
               return;
            }
            if (repeatCount > 0) {
               writeLine(ResizeDiagnostics.timestamp() + " repeat-end=" + repeatCount + " " + lastBody);
            }
            lastBody = body;
            repeatCount = 0;
            writeLine(ResizeDiagnostics.timestamp() + " " + body);
         }
      } catch (Throwable t) {
         // diagnostics must not affect the client
      }
   }

   /**
    * Renders the class name, size and location as Name[WxH@x,y], and null as the text null.
    */
   static String sizeOf(Component component) {
      if (!ENABLED) {
         return "diagnostics-disabled";
      }
      if (component == null) {
         return "null";
      }
      Dimension size = component.getSize();
      Point location = component.getLocation();
      return component.getClass().getName() + "[" + size.width + "x" + size.height + "@" + location.x + "," + location.y + "]";
   }

   private static String buildBody(String event, String details) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("event=").append(event);
      // Line breaks in details become spaces, so each entry stays on one log line.
      if (details != null && details.length() > 0) {
         buffer.append(" details=\"").append(details.replace('\n', ' ').replace('\r', ' ')).append("\"");
      }
      buffer.append(" thread=").append(Thread.currentThread().getName());
      buffer.append(" displayMode=").append(safeDisplayMode());
      buffer.append(" rendererSetting=").append(safeRendererSetting());
      buffer.append(" renderer=").append(safeRendererClass());
      buffer.append(" gameState=").append(safeGameState());
      buffer.append(" stretchActive=").append(safeStretchActive());
      buffer.append(" frame=").append(sizeOf(WorldMapArea.mainFrame));
      buffer.append(" fullscreenFrame=").append(sizeOf(LocRouteDef.parentFrame));
      buffer.append(" applet=").append(sizeOf(AppletHolder.applet));
      appendGuiState(buffer);
      buffer.append(" canvas=").append(sizeOf(CanvasHolder.gameCanvas));
      buffer.append(" viewport=").append(ContainerSizeState.containerWidth).append("x").append(ContainerSizeState.containerHeight);
      buffer.append(" scene=").append(LogicalViewport.defaultWidth).append("x").append(LogicalViewportSize.initialCapacity);
      buffer.append(" screen=").append(ScreenRenderer.screenSizeX).append("x").append(DisplayBounds.screenSizeY);
      buffer.append(" offset=").append(ViewportOffsets.stageFlags).append(",").append(ViewportOffsets.offsetY);
      buffer.append(" forceResize=").append(ConfigHolder.forceResize);
      buffer.append(" fullRedraw=").append(RedrawState.fullRedraw);
      buffer.append(" rendererRefresh=").append(RefreshState.frameRefreshRequested);
      return buffer.toString();
   }

   private static void appendGuiState(StringBuffer buffer) {
      try {
         // The panel, frame and content pane sizes are added only when the applet is a new_GUI;
         // any error here becomes gui=error.
         if (AppletHolder.applet instanceof new_GUI) {
            new_GUI gui = (new_GUI)AppletHolder.applet;
            buffer.append(" gui=").append(sizeOf(gui));
            buffer.append(" panel=").append(sizeOf(gui.aJPanel));
            buffer.append(" guiFrame=").append(sizeOf(gui.aJFrame));
            buffer.append(" content=").append(gui.aJFrame == null ? "null" : sizeOf(gui.aJFrame.getContentPane()));
         }
      } catch (Throwable t) {
         buffer.append(" gui=error");
      }
   }

   /**
    * Each safe method turns a failure while reading client state into the text error, so one bad
    * field does not lose the whole line.
    */
   private static String safeDisplayMode() {
      try {
         return String.valueOf(CameraState.getDisplayMode());
      } catch (Throwable t) {
         return "error";
      }
   }

   private static String safeRendererSetting() {
      try {
         return String.valueOf(RendererSettingHolder.rendererSetting);
      } catch (Throwable t) {
         return "error";
      }
   }

   private static String safeRendererClass() {
      try {
         return ComponentDrawer.renderContext == null ? "null" : ComponentDrawer.renderContext.getClass().getName();
      } catch (Throwable t) {
         return "error";
      }
   }

   private static String safeGameState() {
      try {
         return String.valueOf(ClientState.gameState);
      } catch (Throwable t) {
         return "error";
      }
   }

   private static String safeStretchActive() {
      try {
         return String.valueOf(ClientViewportManager.shouldScaleAcceleratedRenderer());
      } catch (Throwable t) {
         return "error";
      }
   }

   /**
    * Opens, appends to and closes the file for every line; exceptions go to the catch-all in log.
    */
   private static void writeLine(String line) throws Exception {
      BufferedWriter writer = null;
      try {
         writer = new BufferedWriter(new FileWriter(LOG_FILE, true));
         writer.write(line);
         writer.newLine();
      } finally {
         if (writer != null) {
            writer.close();
         }
      }
   }

   private static String timestamp() {
      // SimpleDateFormat is not thread-safe, and this method is called only inside the LOCK block.
      return DATE_FORMAT.format(new Date());
   }

   private static boolean resolveEnabled() {
      try {
         // The system property client.resizeDiagnostics set to true enables logging outright;
         // otherwise the marker file resize_diagnostics.enabled decides.
         if (Boolean.getBoolean("client.resizeDiagnostics")) {
            return true;
         }
      } catch (Throwable t) {
         // ignore
      }
      try {
         File workingDir = new File(System.getProperty("user.dir", "."));
         File baseDir = workingDir;
         String name = workingDir.getName();
         // The match ignores case, so a run from SRC or Bin still looks one directory up.
         if ("src".equalsIgnoreCase(name) || "bin".equalsIgnoreCase(name)) {
            File parent = workingDir.getParentFile();
            if (parent != null) {
               baseDir = parent;
            }
         }
         return new File(baseDir, "resize_diagnostics.enabled").isFile();
      } catch (Throwable t) {
         return false;
      }
   }

   private static File resolveLogFile() {
      File workingDir = new File(System.getProperty("user.dir", "."));
      File baseDir = workingDir;
      String name = workingDir.getName();
      if ("src".equalsIgnoreCase(name) || "bin".equalsIgnoreCase(name)) {
         File parent = workingDir.getParentFile();
         if (parent != null) {
            baseDir = parent;
         }
      }
      return new File(baseDir, "resize_diagnostics.log");
   }

   private ResizeDiagnostics() {
   }
}
