/*
 * Records mouse and wheel input for one component the same way as BasicMouseHandler: synchronized
 * listener callbacks update live position and buttons and append WheelMouseEventNode entries to
 * inactiveQueue. setState snapshots the live values and swaps the queues, and getEntity returns
 * the head of activeQueue. Wheel events are queued as type 6 with their rotation, and a drag with
 * the middle button down sets bit 2 in buttonMask. attach and detach register and remove all three
 * listener interfaces together.
 */
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class WheelMouseHandler extends ActionHandler implements MouseListener
   , MouseMotionListener, MouseWheelListener {
   private BufferPool activeQueue;
   private Component component;
   private int mouseY;
   private boolean enabled;
   private int buttonMask;
   private int lastButtons;
   private int lastX;
   private int lastY;
   private BufferPool inactiveQueue;
   private int mouseX;

   @Override
   public final synchronized void mouseExited(MouseEvent e) {
      this.updateMousePosition((byte) -93, e.getX(), e.getY());
   }

   @Override
   public final synchronized void mouseDragged(MouseEvent e) {
      this.updateMousePosition((byte) -93, e.getX(), e.getY());
      // 2048 is the AWT BUTTON2 down mask, so dragging with the middle button held marks it held
      // even if its press was not seen.
      if ((e.getModifiersEx() & 2048) != 0) {
         this.buttonMask |= 2;
      }
   }

   /**
    * Every caller passes -93 with the raw x as the second argument and raw y as the third. mouseX
    * is set for any flag, but mouseY and the move event only for -93.
    */
   private final void updateMousePosition(byte flag, int wheelRotation, int modifiers) {
      this.mouseX = CoordinateScaler.scaleX(wheelRotation);
      if (flag == -93) {
         this.mouseY = CoordinateScaler.scaleY(modifiers);
         if (this.enabled) {
            // -93 ^ 123 is -40, which is at most -22, so enqueueEvent accepts it; the wheel
            // rotation is 0 and type -1 marks a move.
            this.enqueueEvent(modifiers, 0, flag ^ 123, wheelRotation, -1);
         }
      }

   }

   @Override
   public final synchronized void mouseClicked(MouseEvent e) {
      if (e.isPopupTrigger()) {
         e.consume();
      }

   }

   @Override
   final boolean isReady(int dummy) {
      // -7 tests the left-button bit; any other argument answers true.
      return dummy == -7 ? (1 & this.lastButtons) != 0 : true;
   }

   @Override
   public final synchronized void mousePressed(MouseEvent e) {
      int flag = this.getButtonFlag(e, -113);
      if (flag == 1) {
         this.enqueueEvent(e.getY(), 0, -78, e.getX(), 0);
      } else if (4 == flag) {
         this.enqueueEvent(e.getY(), 0, -114, e.getX(), 2);
      } else if (flag == 2) {
         this.enqueueEvent(e.getY(), 0, -122, e.getX(), 1);
      }

      this.buttonMask |= flag;
      if (e.isPopupTrigger()) {
         e.consume();
      }

   }

   /**
    * Removes all three listeners and resets the snapshot when a component is attached; flag is
    * written into buttonMask, mouseX and mouseY, and both callers pass 0.
    */
   private final void detach(int flag) {
      if (null != this.component) {
         this.component.removeMouseWheelListener(this);
         this.component.removeMouseMotionListener(this);
         this.component.removeMouseListener(this);
         this.lastButtons = 0;
         this.lastY = 0;
         this.lastX = 0;
         this.inactiveQueue = null;
         this.buttonMask = flag;
         this.mouseY = flag;
         this.mouseX = flag;
         this.activeQueue = null;
         this.component = null;
      }

   }

   // Maps the button to a mask: 1 left, 2 middle, 4 right (meta + left counts as right).
   private final int getButtonFlag(MouseEvent e, int dummy) {
      int clickedButton = e.getButton();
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
   final boolean checkAction(int dummy) {
      if (dummy >= -22) {
         // Arguments of -22 or above recurse once with -126 and discard that result; the
         // middle-button bit is returned either way.
         this.checkAction(-126);
      }

      return 0 != (2 & this.lastButtons);
   }

   /**
    * button is the raw y, tempY the raw x, tempX the wheel rotation and tickDelta the type. The
    * node is built first but only appended when y is -22 or less, which holds for every caller's
    * value.
    */
   private final void enqueueEvent(int button, int tempX, int y, int tempY, int tickDelta) {
      WheelMouseEventNode sub = new WheelMouseEventNode();
      sub.y = CoordinateScaler.scaleY(button);
      sub.type = tickDelta;
      sub.x = CoordinateScaler.scaleX(tempY);
      sub.time = SceneGridReset.getSyncedTime(0);
      if (y <= -22) {
         sub.wheelRotation = tempX;
         this.inactiveQueue.addLast(sub, 31316);
      }
   }

   @Override
   final MouseEventNode getEntity(int dummy) {
      if (dummy != -22792) {
         this.mouseX = 15;
      }

      return (MouseEventNode) this.activeQueue.first(120);
   }

   @Override
   final boolean isBlocked(int dummy) {
      if (dummy > -17) {
         this.component = null;
      }

      return (4 & this.lastButtons) != 0;
   }

   @Override
   public final synchronized void mouseReleased(MouseEvent e) {
      int buttonFlag = this.getButtonFlag(e, 65);
      // A release for a button not held releases every held button; with buttonMask 3 and a right
      // release (4), 4 & 3 = 0, so types 3 and 4 are queued and buttonMask becomes 0.
      if ((buttonFlag & this.buttonMask) == 0) {
         buttonFlag = this.buttonMask;
      }

      if (0 != (buttonFlag & 1)) {
         this.enqueueEvent(e.getY(), 0, -61, e.getX(), 3);
      }

      if (0 != (4 & buttonFlag)) {
         this.enqueueEvent(e.getY(), 0, -87, e.getX(), 5);
      }

      if (0 != (buttonFlag & 2)) {
         this.enqueueEvent(e.getY(), 0, -74, e.getX(), 4);
      }

      this.buttonMask &= ~buttonFlag;
      if (e.isPopupTrigger()) {
         e.consume();
      }

   }

   @Override
   public final synchronized void mouseEntered(MouseEvent e) {
      this.updateMousePosition((byte) -93, e.getX(), e.getY());
   }

   @Override
   final int getState(byte flag) {
      if (flag != -25) {
         // Any argument other than -25 gets -56 instead of the snapshot y.
         return -56;
      }

      return this.lastY;
   }

   @Override
   final synchronized void setState(int flag) {
      // Arguments of -124 or above first run clearState(44), which fully detaches and turns
      // enabled off.
      if (flag >= -124) {
         this.clearState(44);
      }

      this.lastX = this.mouseX;
      this.lastY = this.mouseY;
      this.lastButtons = this.buttonMask;
      // Swap the queues so the events gathered so far become readable and the other one is refilled.
      BufferPool swap = this.activeQueue;
      this.activeQueue = this.inactiveQueue;
      this.inactiveQueue = swap;
      this.inactiveQueue.clear(-1);
   }

   private final void attach(int dummy, Component component) {
      // Detaching first removes listeners from any previously attached component; in the
      // constructor component is still null, so nothing is reset.
      this.detach(dummy);
      this.component = component;
      this.component.addMouseListener(this);
      this.component.addMouseMotionListener(this);
      this.component.addMouseWheelListener(this);
   }

   @Override
   public final synchronized void mouseWheelMoved(MouseWheelEvent e) {
      int wheelRotation = e.getX();
      // Queued as type 6 even when enabled is false, and consumed.
      this.enqueueEvent(e.getY(), e.getWheelRotation(), -61, wheelRotation, 6);
      e.consume();
   }

   @Override
   public final synchronized void mouseMoved(MouseEvent e) {
      this.updateMousePosition((byte) -93, e.getX(), e.getY());
   }

   @Override
   final void clearState(int dummy) {
      this.detach(0);
      if (dummy != -4) {
         // Any argument other than -4 also stops move events from being queued.
         this.enabled = false;
      }

   }

   @Override
   final int getPriority(byte dummy) {
      if (dummy > -79) {
         // Arguments above -79 also null inactiveQueue.
         this.inactiveQueue = null;
      }

      return this.lastX;
   }

   WheelMouseHandler(Component component, boolean enabled) {
      // The queues exist before attach registers listeners; enabled is set afterwards, so moves
      // arriving in between are not queued.
      this.activeQueue = new BufferPool();
      this.inactiveQueue = new BufferPool();
      this.attach(0, component);
      this.enabled = enabled;
   }
}
