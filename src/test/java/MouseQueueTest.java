/*
 * Tests the two mouse handlers against events dispatched on a canvas. MouseInputFactory.create
 * gives one handler and BasicMouseHandler the other. Listener events go into a queue that
 * getEntity cannot read until setState hands it over. After that, getEntity returns one node per
 * call and null once drained. Each test checks the type codes, positions and held-button state the
 * handler reports, and that BasicMouseHandler.clearState detaches its listeners.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.junit.jupiter.api.Test;

/** Events posted on a canvas that is never shown, handed over per tick by setState as client.java does. */
class MouseQueueTest {
	/**
	 * dispatchEvent runs the canvas's listeners on the calling thread, so each event is queued
	 * before post returns, without the canvas being shown.
	 */
	private static void post(Canvas canvas, int id, int modifiers, int x, int y, int button) {
		canvas.dispatchEvent(new MouseEvent(canvas, id, 0L, modifiers, x, y, 1, false, button));
	}

	/**
	 * Flattens one queued node to its type, x and y, or null once the handed-over queue is empty.
	 */
	private static int[] take(ActionHandler mouse) {
		MouseEventNode node = (MouseEventNode) mouse.getEntity(-22792);
		return node == null ? null : new int[] { node.type, node.x, node.y };
	}

	@Test
	void theClientsMouseQueuesPressesDragsWheelAndReleasesUntilTheNextTick() {
		Canvas canvas = new Canvas();
		ActionHandler mouse = MouseInputFactory.create(canvas, true);
		post(canvas, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 10, 20, MouseEvent.BUTTON1);
		post(canvas, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON2_DOWN_MASK, 11, 21, MouseEvent.NOBUTTON);
		canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0L, 0, 12, 22, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -2));
		assertNull(take(mouse), "nothing is readable before the tick hands the queue over");
		// Hands over everything posted since the last call, making those three events readable.
		mouse.setState(-125);
		assertTrue(mouse.isReady(-7));
		// The reported position is the drag's (11, 21); the later wheel event at (12, 22) does not
		// move it.
		assertEquals(11, mouse.getPriority((byte) -80));
		assertEquals(21, mouse.getState((byte) -25));
		assertEquals("[0, 10, 20]", java.util.Arrays.toString(take(mouse)));
		assertEquals("[-1, 11, 21]", java.util.Arrays.toString(take(mouse)));
		MouseEventNode wheel = (MouseEventNode) mouse.getEntity(-22792);
		// The wheel node has type 6 and carries the rotation of -2 as a WheelMouseEventNode.
		assertEquals(6, wheel.type);
		assertEquals(-2, ((WheelMouseEventNode) wheel).wheelRotation);
		assertNull(take(mouse));

		// A release of a button not held releases every held one (left 3, middle 4); a move left unread is dropped.
		post(canvas, MouseEvent.MOUSE_RELEASED, 0, 5, 6, MouseEvent.BUTTON3);
		post(canvas, MouseEvent.MOUSE_MOVED, 0, 7, 8, MouseEvent.NOBUTTON);
		mouse.setState(-125);
		// With the held buttons released, isReady is now false.
		assertFalse(mouse.isReady(-7));
		assertEquals("[3, 5, 6]", java.util.Arrays.toString(take(mouse)));
		assertEquals("[4, 5, 6]", java.util.Arrays.toString(take(mouse)));
		mouse.setState(-125);
		assertNull(take(mouse), "the move, not taken before the next tick, is dropped");
	}

	@Test
	void basicMouseMapsMetaLeftToTheRightButtonAndStopsAfterClearState() {
		Canvas canvas = new Canvas();
		BasicMouseHandler mouse = new BasicMouseHandler(canvas, true);
		// A left press with the meta modifier reads back as code 2, and its release as code 5.
		post(canvas, MouseEvent.MOUSE_PRESSED, InputEvent.META_DOWN_MASK, 3, 4, MouseEvent.BUTTON1);
		post(canvas, MouseEvent.MOUSE_RELEASED, 0, 3, 4, MouseEvent.BUTTON1);
		mouse.setState(-125);
		assertEquals("[2, 3, 4]", java.util.Arrays.toString(take(mouse)));
		assertEquals("[5, 3, 4]", java.util.Arrays.toString(take(mouse)));
		assertNull(take(mouse));
		// After clearState the canvas holds no mouse or motion listener, so later events reach
		// neither queue.
		mouse.clearState(-4);
		assertEquals(0, canvas.getMouseListeners().length);
		assertEquals(0, canvas.getMouseMotionListeners().length);
	}
}
