/*
 * Turns AWT mouse callbacks on one component into queued event nodes plus a per-frame snapshot of
 * pointer position and held buttons. The synchronized listener methods update the live mouseX,
 * mouseY and buttonMask and append nodes to inactiveQueue. setState copies the live values into
 * the last* fields and swaps the two queues, so getEntity reads one frame's events while the next
 * frame's gather. isReady, checkAction and isBlocked test bits 1, 2 and 4 of lastButtons, and
 * getPriority and getState return lastX and lastY. The class also carries static helpers that
 * start a login from a session token, step scene effects and read EntryTable.
 */
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

final class BasicMouseHandler extends ActionHandler implements MouseListener
   , MouseMotionListener {
   /**
    * Queue read through getEntity; it trades places with inactiveQueue in each setState.
    */
   private BufferPool activeQueue;
   private Component component;
   private int mouseY;
   private boolean enabled;
   /**
    * Live OR of the flags of buttons held now: mousePressed sets bits, mouseReleased clears them,
    * setState copies them to lastButtons.
    */
   private int buttonMask;
   private int lastButtons;
   private int lastX;
   private int lastY;
   private BufferPool inactiveQueue;
   private int mouseX;
   /**
    * Each counter of this kind is incremented by the method whose name it carries; nothing in this
    * class reads them.
    */
   static int isReadyCalls;
   static int getCachedEntryCalls;
   static RendererImpl cachedRenderer;
   static int mouseEnteredCalls;
   static int[] entryCache;
   static int mouseMovedCalls;
   static int attachCalls;
   static int setStateCalls;
   static int checkActionCalls;
   static int loadSessionCalls;
   static int isBlockedCalls;
   static int getPriorityCalls;
   static int mouseReleasedCalls;
   static int getEntityCalls;
   static int getStateCalls;
   static int updateMousePositionCalls;
   static int processSamplesCalls;
   static int mouseClickedCalls;
   static int mouseExitedCalls;
   static int clearStateCalls;
   static int mouseDraggedCalls;
   static int getButtonFlagCalls;
   static int mousePressedCalls;
   static int enqueueEventCalls;
   static int detachCalls;

   @Override
   final boolean isReady(int dummy) {
      // Any argument other than -7 also overwrites lastY with 89, which getState would then
      // return.
      if (dummy != -7) {
         this.lastY = 89;
      }

      ++isReadyCalls;
      return 0 != (1 & this.lastButtons);
   }

   /**
    * Acts only for 4, the value the constructor passes. At construction component is still null,
    * so detach does nothing and the new queues survive.
    */
   private final void attach(Component component, int dummy) {
      if (dummy == 4) {
         this.detach((byte) 112);
         ++attachCalls;
         this.component = component;
         this.component.addMouseListener(this);
         this.component.addMouseMotionListener(this);
      }

   }

   public static void clearStatics(int dummy) {
      // entryCache ends up null whatever the argument.
      cachedRenderer = null;
      if (dummy > -18) {
         entryCache = null;
      }

      entryCache = null;
   }

   @Override
   public final synchronized void mouseExited(MouseEvent e) {
      ++mouseExitedCalls;
      // Leaving the component records the exit point like a move, and queues a move event when
      // enabled.
      this.updateMousePosition(e.getX(), -29195, e.getY());
   }

   /**
    * Sets the login step and world id, then logs in only if a session token launch parameter
    * exists; otherwise it calls DisplayTarget.setSceneFlag(35, 88). A flag other than -29 also
    * clears cachedRenderer; with -29 the name conversion below gets -29 ^ -118 = 105.
    */
   static final void loadSession(byte flag, int worldId) {
      ++loadSessionCalls;
      LoginState.step = 2;
      WorldSettings.worldId = worldId;
      long username = 0L;
      if (flag != -29) {
         cachedRenderer = null;
      }

      if (LaunchParameters.sessionToken != null) {
         // The token is percent-decoded first and the result base64-decoded; the first long read
         // becomes the base37 username and the second the session key.
         StreamBuffer buffer = new StreamBuffer(Base64Codec.decodeBase64((byte) 8, ThreadedSoftwareTarget.decodePercentEncoding(LaunchParameters.sessionToken, (byte) -120)));
         username = buffer.readLong(107);
         SessionData.sessionKey = buffer.readLong(113);
         ConnectionManager.connect(40000, ServerConfig.loginServer.port, ServerConfig.loginServer.host);
         LoginRequest.send(-1, StringRequestNode.base37ToString(username, flag ^ -118), "", true);
      } else {
         DisplayTarget.setSceneFlag(35, 88);
      }

   }

   @Override
   final synchronized void setState(int dummy) {
      this.lastButtons = this.buttonMask;
      ++setStateCalls;
      this.lastY = this.mouseY;
      this.lastX = this.mouseX;
      // Swap the queues so the events gathered so far become readable and the other one is refilled.
      BufferPool swap = this.activeQueue;
      this.activeQueue = this.inactiveQueue;
      this.inactiveQueue = swap;
      // Empties the queue that will collect the next frame, discarding the nodes that were just
      // read from it.
      this.inactiveQueue.clear(-1);
      // Arguments of -124 or above also null the component field.
      if (dummy >= -124) {
         this.component = null;
      }

   }

   /**
    * Does nothing unless the argument is 30540, and then passes 114 (30540 - 30426) to each
    * update. It makes one pass over Node.sampleList. Finished scenes are unlinked and released.
    * Scenes whose startTick is still ahead of GameClock.defaultCounter are left alone. The rest
    * are updated, then unlinked if that update finished them, or otherwise added to the scene.
    */
   static final void processSamples(int dummy) {
      ++processSamplesCalls;
      if (dummy == 30540) {
         BufferPool list = Node.sampleList;
         SampleNode sample = (SampleNode) list.cursorFirst((byte) 111);

         while (true) {
            while (sample != null) {
               SceneEffect scene = sample.scene;
               if (scene.finished) {
                  sample.unlink(30604);
                  scene.release(0);
               } else {
                  boolean proceed = true;
                  // Scenes whose start tick lies ahead are skipped this pass but stay in the list
                  // for later calls.
                  if (GameClock.defaultCounter < scene.startTick) {
                     proceed = false;
                  }

                  if (proceed) {
                     scene.update(FlagSource.flags, dummy - 30426);
                     if (scene.finished) {
                        sample.unlink(30604);
                     } else {
                        SceneRegistry.addToScene(scene, true);
                     }
                  }
               }

               sample = (SampleNode) list.cursorNext(-20740);
            }

            return;
         }
      }
   }

   /**
    * Acts only when y is -1, which every caller passes. The dummy argument is the raw y
    * coordinate, and timeDelta becomes the node type: -1 move, 0/1/2 press of left/middle/right,
    * 3/4/5 release of left/right/middle order as queued by mouseReleased. The node lands in
    * inactiveQueue, so readers see it after the next setState.
    */
   private final void enqueueEvent(int dummy, int y, int x, int timeDelta) {
      ++enqueueEventCalls;
      if (y == -1) {
         BasicMouseEventNode sub = new BasicMouseEventNode();
         sub.x = CoordinateScaler.scaleX(x);
         sub.y = CoordinateScaler.scaleY(dummy);
         sub.type = timeDelta;
         sub.time = SceneGridReset.getSyncedTime(0);
         this.inactiveQueue.addLast(sub, 31316);
      }

   }

   @Override
   public final synchronized void mouseEntered(MouseEvent e) {
      ++mouseEnteredCalls;
      this.updateMousePosition(e.getX(), -29195, e.getY());
   }

   // Maps the button to a mask: 1 left, 2 middle, 4 right (meta + left counts as right).
   private final int getButtonFlag(byte dummy, MouseEvent e) {
      ++getButtonFlagCalls;
      int clickedButton = e.getButton();
      // The result is unused; callers pass 72, 95 and 97, giving divisors 1, 2 and 2. Any value
      // from -54 to 42 would make the divisor zero and throw ArithmeticException.
      int temp = 16 % ((dummy - -6) / 49);
      if (clickedButton == 1) {
         if (e.isMetaDown()) {
            return 4;
         } else {
            return 1;
         }
      } else if (clickedButton == 2) {
         return 2;
      } else if (clickedButton == 3) {
         return 4;
      } else {
         // No button reported: falls back to the AWT down masks, BUTTON2 (2048), BUTTON3 (4096)
         // and BUTTON1 (1024), checked in that order.
         int modifiersEx = e.getModifiersEx();
         if ((modifiersEx & 2048) != 0) {
            return 2;
         } else if ((modifiersEx & 4096) != 0) {
            return 4;
         } else if ((modifiersEx & 1024) != 0) {
            return 1;
         } else {
            return 0;
         }
      }
   }

   @Override
   public final synchronized void mouseClicked(MouseEvent e) {
      if (e.isPopupTrigger()) {
         e.consume();
      }

      ++mouseClickedCalls;
   }

   @Override
   final boolean checkAction(int dummy) {
      ++checkActionCalls;
      if (dummy > -22) {
         return false;
      } else {
         // Bit 2 is the middle button in the snapshot; arguments above -22 answer false.
         return 0 != (2 & this.lastButtons);
      }
   }

   @Override
   public final synchronized void mouseMoved(MouseEvent e) {
      this.updateMousePosition(e.getX(), -29195, e.getY());
      ++mouseMovedCalls;
   }

   private final void updateMousePosition(int mouseX, int dummy, int mouseY) {
      // Every caller passes -29195, so mouseClicked is not reached from here.
      if (dummy != -29195) {
         this.mouseClicked(null);
      }

      this.mouseY = CoordinateScaler.scaleY(mouseY);
      this.mouseX = CoordinateScaler.scaleX(mouseX);
      ++updateMousePositionCalls;
      if (this.enabled) {
         // Passes the unscaled coordinates because enqueueEvent scales them itself; scaling here
         // would apply the scale twice.
         this.enqueueEvent(mouseY, -1, mouseX, -1);
      }

   }

   @Override
   final int getPriority(byte dummy) {
      ++getPriorityCalls;
      if (dummy >= -79) {
         this.getButtonFlag((byte) 97, null);
      }

      // x position captured by the latest setState.
      return this.lastX;
   }

   @Override
   final int getState(byte dummy) {
      ++getStateCalls;
      if (dummy != -25) {
         this.mouseY = 109;
      }

      // y position captured by the latest setState; an argument other than -25 also overwrites the
      // live mouseY with 109.
      return this.lastY;
   }

   @Override
   public final synchronized void mouseReleased(MouseEvent e) {
      ++mouseReleasedCalls;
      int buttonFlag = this.getButtonFlag((byte) 72, e);
      // A release for a button not held releases every held button. Example: buttonMask 5 (left
      // and right) and a middle release (2) give 2 & 5 = 0, so flag 5 queues types 3 and 5 and
      // leaves buttonMask 0.
      if ((buttonFlag & this.buttonMask) == 0) {
         buttonFlag = this.buttonMask;
      }

      if ((1 & buttonFlag) != 0) {
         this.enqueueEvent(e.getY(), -1, e.getX(), 3);
      }

      if ((buttonFlag & 4) != 0) {
         this.enqueueEvent(e.getY(), -1, e.getX(), 5);
      }

      if ((buttonFlag & 2) != 0) {
         this.enqueueEvent(e.getY(), -1, e.getX(), 4);
      }

      this.buttonMask &= ~buttonFlag;
      if (e.isPopupTrigger()) {
         e.consume();
      }

   }

   static final CachedEntry getCachedEntry(int dummy, int dummy2) {
      ++getCachedEntryCalls;
      // Returns EntryTable.entries[dummy] only when dummy2 <= dummy < 100; for example (5, 0)
      // gives entries[5] and (100, 0) gives null.
      if (dummy2 <= dummy && dummy < 100) {
         return EntryTable.entries[dummy];
      } else {
         return null;
      }
   }

   @Override
   final MouseEventNode getEntity(int dummy) {
      ++getEntityCalls;
      if (dummy != -22792) {
         this.activeQueue = null;
      }

      // Only -22792 keeps activeQueue; that value is what callers must pass to read the first
      // queued node.
      return (MouseEventNode) this.activeQueue.first(dummy ^ -22892);
   }

   private final void detach(byte dummy) {
      ++detachCalls;
      if (this.component != null) {
         this.component.removeMouseMotionListener(this);
         // The motion listener is always removed, but the mouse listener and all state are reset
         // only for 9 or more; clearState passes 69 and so gets the full reset, after which both
         // queue fields are null.
         if (dummy >= 9) {
            this.component.removeMouseListener(this);
            this.lastButtons = 0;
            this.lastY = 0;
            this.lastX = 0;
            this.inactiveQueue = null;
            this.component = null;
            this.activeQueue = null;
            this.buttonMask = 0;
            this.mouseY = 0;
            this.mouseX = 0;
         }
      }

   }

   @Override
   public final synchronized void mousePressed(MouseEvent e) {
      ++mousePressedCalls;
      int buttonFlag = this.getButtonFlag((byte) 95, e);
      // Only a single recognised flag queues a press (0 left, 2 right, 1 middle); a flag of 0
      // queues nothing and leaves buttonMask unchanged.
      if (buttonFlag == 1) {
         this.enqueueEvent(e.getY(), -1, e.getX(), 0);
      } else if (buttonFlag == 4) {
         this.enqueueEvent(e.getY(), -1, e.getX(), 2);
      } else if (buttonFlag == 2) {
         this.enqueueEvent(e.getY(), -1, e.getX(), 1);
      }

      this.buttonMask |= buttonFlag;
      if (e.isPopupTrigger()) {
         e.consume();
      }

   }

   @Override
   final boolean isBlocked(int dummy) {
      if (dummy > -17) {
         return false;
      } else {
         ++isBlockedCalls;
         // Bit 4 is the right button (or meta + left) in the snapshot.
         return (4 & this.lastButtons) != 0;
      }
   }

   @Override
   final void clearState(int dummy) {
      ++clearStateCalls;
      this.detach((byte) 69);
      if (dummy != -4) {
         // The isBlocked result is discarded.
         this.isBlocked(-116);
      }

   }

   @Override
   public final synchronized void mouseDragged(MouseEvent e) {
      this.updateMousePosition(e.getX(), -29195, e.getY());
      ++mouseDraggedCalls;
   }

   BasicMouseHandler(Component component, boolean enabled) {
      // The queues exist before listeners are registered; enabled is set afterwards, so a move
      // arriving in between sees false and is not queued.
      this.activeQueue = new BufferPool();
      this.inactiveQueue = new BufferPool();
      this.attach(component, 4);
      this.enabled = enabled;
   }

   static {
      cachedRenderer = null;
      entryCache = new int[14];
      attachCalls = 0;
      getButtonFlagCalls = 0;
      setStateCalls = 0;
      getEntityCalls = 0;
      loadSessionCalls = 0;
      mousePressedCalls = 0;
      mouseClickedCalls = 0;
      updateMousePositionCalls = 0;
      mouseExitedCalls = 0;
      clearStateCalls = 0;
      mouseDraggedCalls = 0;
      mouseMovedCalls = 0;
      processSamplesCalls = 0;
      checkActionCalls = 0;
      getStateCalls = 0;
      isReadyCalls = 0;
      detachCalls = 0;
      mouseEnteredCalls = 0;
      isBlockedCalls = 0;
      getPriorityCalls = 0;
      enqueueEventCalls = 0;
      mouseReleasedCalls = 0;
      getCachedEntryCalls = 0;
   }
}
