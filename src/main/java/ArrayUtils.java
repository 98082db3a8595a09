/**
 * Fills, zeroes and copies ranges of int, float, short, byte and object arrays. Each loop is
 * unrolled to eight elements per pass and then finishes the remainder one element at a time. When
 * a copy's source and destination are the same array, equal offsets return at once. If the
 * destination starts after the source start and inside the source range, the elements are copied
 * from the last one backwards, so no source element is overwritten before it is read. Every other
 * case copies forwards. There are no explicit bounds checks, so a bad index or length ends in an
 * ArrayIndexOutOfBoundsException from the array access itself.
 */
final class ArrayUtils {

	static final void fillInts(int[] array, int index, int count, int value) {
		// end is pulled back by 7 so that an unrolled pass starts only while at least eight
		// elements remain. For index 0 and count 19, end is 12, so passes run at 0 and 8 and leave
		// index at 16. end then becomes 19 and the tail writes 16 to 18. A count of zero or less
		// writes nothing.
		int end = index + count - 7;
		while (index < end) {
			array[index++] = value;
			array[index++] = value;
			array[index++] = value;
			array[index++] = value;
			array[index++] = value;
			array[index++] = value;
			array[index++] = value;
			array[index++] = value;
		}
		end += 7;
		while (index < end) {
			array[index++] = value;
		}
	}

	static final void copyFloats(float[] src, int srcPos, float[] dst, int dstPos, int length) {
		// A length of zero or less writes nothing, because the backward branch needs dstPos <
		// srcPos + length and the forward loops never start.
		if (src == dst) {
			if (srcPos == dstPos) {
				return;
			}
			// overlapping ranges with the destination ahead: copy backwards
			if (dstPos > srcPos && dstPos < srcPos + length) {
				// length becomes the offset of the last element, so end and dstEnd start at the
				// final source and destination slots, and end - length is srcPos.
				length--;
				int end = srcPos + length;
				int dstEnd = dstPos + length;
				int stop = end - length;
				// Adding 7 lets a backward pass of eight run only while end is at least srcPos +
				// 7. For srcPos 2, dstPos 5 and length 10, one pass moves 11..4 to 14..7, and the
				// tail then copies 3 and 2 into 6 and 5.
				stop += 7;
				while (end >= stop) {
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
				}
				stop -= 7;
				while (end >= stop) {
					dst[dstEnd--] = src[end--];
				}
				return;
			}
		}
		// Forward path for distinct arrays, and for the same array when the destination lies
		// before the source or past its range, where reading ahead never overwrites an unread
		// element. It uses the same eight-then-tail split as fillInts.
		int end = length + srcPos;
		end -= 7;
		while (srcPos < end) {
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
		}
		end += 7;
		while (srcPos < end) {
			dst[dstPos++] = src[srcPos++];
		}
	}

	/**
	 * Same overlap handling and unrolling as copyFloats, for int arrays.
	 */
	static final void copyInts(int[] src, int srcPos, int[] dst, int dstPos, int length) {
		if (src == dst) {
			if (srcPos == dstPos) {
				return;
			}
			// overlapping ranges with the destination ahead: copy backwards
			if (dstPos > srcPos && dstPos < srcPos + length) {
				length--;
				int end = srcPos + length;
				int dstEnd = dstPos + length;
				int stop = end - length;
				stop += 7;
				while (end >= stop) {
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
				}
				stop -= 7;
				while (end >= stop) {
					dst[dstEnd--] = src[end--];
				}
				return;
			}
		}
		int end = length + srcPos;
		end -= 7;
		while (srcPos < end) {
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
		}
		end += 7;
		while (srcPos < end) {
			dst[dstPos++] = src[srcPos++];
		}
	}

	/**
	 * Same overlap handling and unrolling as copyFloats, for short arrays.
	 */
	static final void copyShorts(short[] src, int srcPos, short[] dst, int dstPos, int length) {
		if (src == dst) {
			if (srcPos == dstPos) {
				return;
			}
			// overlapping ranges with the destination ahead: copy backwards
			if (dstPos > srcPos && dstPos < srcPos + length) {
				length--;
				int end = srcPos + length;
				int dstEnd = dstPos + length;
				int stop = end - length;
				stop += 7;
				while (end >= stop) {
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
				}
				stop -= 7;
				while (end >= stop) {
					dst[dstEnd--] = src[end--];
				}
				return;
			}
		}
		int end = length + srcPos;
		end -= 7;
		while (srcPos < end) {
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
		}
		end += 7;
		while (srcPos < end) {
			dst[dstPos++] = src[srcPos++];
		}
	}

	/**
	 * Zeroes count ints starting at index, with the same eight-then-tail split as fillInts.
	 */
	static final void clearInts(int[] array, int index, int count) {
		int end = index + count - 7;
		while (index < end) {
			array[index++] = 0;
			array[index++] = 0;
			array[index++] = 0;
			array[index++] = 0;
			array[index++] = 0;
			array[index++] = 0;
			array[index++] = 0;
			array[index++] = 0;
		}
		end += 7;
		while (index < end) {
			array[index++] = 0;
		}
	}

	/**
	 * Same overlap handling and unrolling as copyFloats, for byte arrays.
	 */
	static final void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
		if (src == dst) {
			if (srcPos == dstPos) {
				return;
			}
			// overlapping ranges with the destination ahead: copy backwards
			if (dstPos > srcPos && dstPos < srcPos + length) {
				length--;
				int end = srcPos + length;
				int dstEnd = dstPos + length;
				int stop = end - length;
				stop += 7;
				while (end >= stop) {
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
				}
				stop -= 7;
				while (end >= stop) {
					dst[dstEnd--] = src[end--];
				}
				return;
			}
		}
		int end = length + srcPos;
		end -= 7;
		while (srcPos < end) {
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
		}
		end += 7;
		while (srcPos < end) {
			dst[dstPos++] = src[srcPos++];
		}
	}

	/**
	 * Same as copyFloats, but only references are copied, so src and dst share the element objects
	 * afterwards.
	 */
	static final void copyObjects(Object[] src, int srcPos, Object[] dst, int dstPos, int length) {
		if (src == dst) {
			if (srcPos == dstPos) {
				return;
			}
			// overlapping ranges with the destination ahead: copy backwards
			if (dstPos > srcPos && dstPos < srcPos + length) {
				length--;
				int end = srcPos + length;
				int dstEnd = dstPos + length;
				int stop = end - length;
				stop += 7;
				while (end >= stop) {
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
					dst[dstEnd--] = src[end--];
				}
				stop -= 7;
				while (end >= stop) {
					dst[dstEnd--] = src[end--];
				}
				return;
			}
		}
		int end = length + srcPos;
		end -= 7;
		while (srcPos < end) {
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
		}
		end += 7;
		while (srcPos < end) {
			dst[dstPos++] = src[srcPos++];
		}
	}
}
