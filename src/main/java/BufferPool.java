// Circular doubly linked list of nodes kept around a sentinel, with a cursor for iteration.
final class BufferPool {
	static int fps;
	/** A cached pool, dropped with the caches (TransformMatrix.clearCaches). */
	static BufferPool cachedInstance;
	static int poolIndex;
	// floor count of each row of the colour window of TerrainBuilder
	static int[] blendCounts;
	static int insertCount;
	static int transferCount;
	static int[] cachedIds;
	static int updateCount;
	static int previousCount;
	static int hint = 0;
	static int cursorPreviousCount;
	static int marker = -1;
	static int sizeCount;
	static int appendCount;
	static int emptyCount;
	static int linkCount;
	static int clearCount;
	static int resetState;
	static int cursorNextCount;
	static int firstCount;
	static int setCount;
	static int lastCount;
	static ConfigKeyTableC cachedKeys;
	/**
	 * Node that the next cursorNext or cursorPrevious call returns; set to null once a walk
	 * reaches the sentinel or the list is cleared.
	 */
	private LinkedNode cursor;
	/**
	 * Its next is the head and its previous the tail; an empty list points both at the sentinel
	 * itself.
	 */
	LinkedNode sentinel;

	/**
	 * Unlinks the head repeatedly until the sentinel points to itself, then drops the cursor so no
	 * walk continues into removed nodes.
	 */
	final void clear(int flags) {
		for (;;) {
			LinkedNode node = sentinel.next;
			if (sentinel == node) {
				break;
			}
			node.unlink(flags ^ 0xffff8873);
		}
		clearCount++;
		cursor = null;
		if (flags != -1) {
			resetState = -85;
		}
	}

	/**
	 * Moves the nodes from node through this list's tail onto the end of pool, keeping their
	 * order, and this list then ends at the node before node. When node is the sentinel, nothing
	 * moves.
	 */
	private final void transfer(BufferPool pool, LinkedNode node, int flags) {
		transferCount++;
		LinkedNode last = sentinel.previous;
		sentinel.previous = node.previous;
		if (flags != -1) {
			updateComponent(-106, true, null);
		}
		node.previous.next = sentinel;
		if (sentinel != node) {
			node.previous = pool.sentinel.previous;
			node.previous.next = node;
			last.next = pool.sentinel;
			pool.sentinel.previous = last;
		}
	}

	static final void set(int flags, int row, ClientMessenger messenger, int column) {
		setCount++;
		if (flags != 0) {
			updateComponent(-108, true, null);
		}
		RenderUtils.messengers[row][column] = messenger;
	}

	/**
	 * Removes and returns the head, or returns null when the list is empty.
	 */
	final LinkedNode first(int flags) {
		firstCount++;
		LinkedNode node = sentinel.next;
		if (flags < 40) {
			hint = 66;
		}
		if (node == sentinel) {
			return null;
		}
		node.unlink(30604);
		return node;
	}

	/**
	 * Counts nodes by walking from the head back to the sentinel, so the cost grows with the list
	 * length.
	 */
	final int size(int flags) {
		sizeCount++;
		int i = 0;
		LinkedNode node = sentinel.next;
		if (flags != -19133) {
			cachedKeys = null;
		}
		while (sentinel != node) {
			node = node.next;
			i++;
		}
		return i;
	}

	/**
	 * Uses the scroll size when it is non-zero, else the plain size. A root component (parentId
	 * -1) falls back to its plain size unless display mode 1 with scaled accelerated rendering is
	 * in use or fullscreen is active. The size then goes to the scrollable children of the
	 * interface selected by uid >> 16 and of the component's own components, and to the offsets of
	 * any interface opened under its uid.
	 */
	static final void updateComponent(int flags,
			boolean containerModified, InterfaceDefinition definition) {
		updateCount++;
		int width = definition.scrollWidth != 0 ? definition.scrollWidth
				: definition.width;
		int height = (definition.scrollHeight != 0 ? definition.scrollHeight
				: definition.height);
		if (definition.parentId == -1
				&& (CameraState.getDisplayMode() != 1 || !ClientViewportManager
						.shouldScaleAcceleratedRenderer())
				&& !FullscreenMode.isActive()) {
			width = definition.width;
			height = definition.height;
		}
		OriginNode.updateScrollableChildren(definition.uid, height,
				(ComponentRegistry.interfaceDefinitions[definition.uid >> 16]),
				containerModified, (byte) -108, width);
		if (definition.components != null)
			OriginNode.updateScrollableChildren(definition.uid, height,
					definition.components, containerModified, (byte) -116, width);
		if (flags < 53)
			set(-116, -17, null, -2);
		InterfaceOpenNode offset = (InterfaceOpenNode) (InterfaceState.openInterfaces
				.get(13, definition.uid));
		if (offset != null)
			OffsetUpdater.update(-2, offset.childInterfaceId, height, width,
					containerModified);
	}

	/**
	 * Returns the cursor node and steps the cursor back; on reaching the sentinel it ends the walk
	 * with null. Pairs with cursorLast.
	 */
	final LinkedNode cursorPrevious(int flags) {
		cursorPreviousCount++;
		LinkedNode node = cursor;
		if (node == sentinel) {
			cursor = null;
			return null;
		}
		if (flags != -1) {
			isEmpty(-83);
		}
		cursor = node.previous;
		return node;
	}

	/**
	 * Returns the node left by cursorFirst or the previous call and advances the cursor. For a
	 * list of A and B, cursorFirst gives A, then this gives B, then null.
	 */
	final LinkedNode cursorNext(int flags) {
		cursorNextCount++;
		if (flags != -20740) {
			cursorLast((byte) -56);
		}
		LinkedNode node = cursor;
		if (sentinel == node) {
			cursor = null;
			return null;
		}
		cursor = node.next;
		return node;
	}

	public static void reset(boolean flag) {
		if (flag) {
			resetState = -104;
		}
		cachedKeys = null;
		cachedIds = null;
	}

	/**
	 * Starts a forward walk: returns the head and points the cursor at the node after it, or
	 * returns null for an empty list.
	 */
	final LinkedNode cursorFirst(byte b) {
		lastCount++;
		LinkedNode node = sentinel.next;
		if (sentinel == node) {
			cursor = null;
			return null;
		}
		if (b <= 47) {
			marker = 16;
		}
		cursor = node.next;
		return node;
	}

	/**
	 * Moves every node to the end of pool, because transfer starts at the head; this list is left
	 * empty.
	 */
	final void append(byte b, BufferPool pool) {
		if (b != -16) {
			first(94);
		}
		transfer(pool, sentinel.next, -1);
		appendCount++;
	}

	/**
	 * Puts node at the head, unlinking it first from any list it is in, where a null previous
	 * marks a detached node. With insert false only the node's own pointers are set, and its
	 * neighbours do not point back to it.
	 */
	final void insert(boolean insert, LinkedNode node) {
		insertCount++;
		if (node.previous != null) {
			node.unlink(30604);
		}
		node.next = sentinel.next;
		node.previous = sentinel;
		if (insert) {
			node.previous.next = node;
			node.next.previous = node;
		}
	}

	/**
	 * Starts a backward walk: returns the tail and points the cursor at the node before it.
	 */
	final LinkedNode cursorLast(byte b) {
		if (b <= 6) {
			size(-59);
		}
		previousCount++;
		LinkedNode node = sentinel.previous;
		if (node == sentinel) {
			cursor = null;
			return null;
		}
		cursor = node.previous;
		return node;
	}

	/**
	 * Makes node the new tail. A node that is still linked is unlinked first, so it sits in only
	 * one list.
	 */
	final void addLast(LinkedNode node, int flags) {
		if (node.previous != null)
			node.unlink(flags - 712);
		linkCount++;
		node.next = sentinel;
		if (flags != 31316)
			isEmpty(83);
		node.previous = sentinel.previous;
		node.previous.next = node;
		node.next.previous = node;
	}

	/**
	 * The list is empty exactly when the sentinel's next is the sentinel itself.
	 */
	final boolean isEmpty(int i) {
		if (i != -1) {
			cachedIds = null;
		}
		emptyCount++;
		if (sentinel.next != sentinel) {
			return false;
		}
		return true;
	}

	/**
	 * A self-linked sentinel is the empty state that every traversal and emptiness test stops on.
	 */
	public BufferPool() {
		sentinel = new LinkedNode();
		sentinel.previous = sentinel;
		sentinel.next = sentinel;
	}
}
