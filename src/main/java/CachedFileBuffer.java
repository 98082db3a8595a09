/*
 * Serves random-access reads and writes over a DiskStore through two in-memory areas: a read
 * window holding a contiguous run of file bytes from windowStart, and a write buffer collecting
 * bytes from bufferStart until flushCache writes them out. One logical position is moved by seek,
 * readBytes and writeToCache, while diskPosition tracks the store's own pointer so a store seek is
 * issued only when the two differ. Reads combine the window, direct disk reads and the write
 * buffer, with unflushed buffer bytes overriding what was read. Bytes written to disk are copied
 * into any overlapping part of the window so the window matches what was written.
 */
import java.io.EOFException;
import java.io.File;
import java.io.IOException;

final class CachedFileBuffer {
    private DiskStore store;
    /**
     * Logical file length, counting bytes still held only in the write buffer; it starts at the
     * store's length and grows whenever a write ends past it.
     */
    private long length;
    /**
     * Highest disk offset reached by any store write so far.
     */
    private long maxLength;
    private int windowLength;
    private byte windowBuffer[];

   /**
    * A windowStart of -1 with windowLength 0 means the window is empty, so every overlap test
    * against a non-negative position fails.
    */
   private long windowStart = -1;
   /**
    * Number of valid bytes in buffer counted from bufferStart, which can be less than
    * buffer.length.
    */
   private int bufferLength = 0;
   private long position;
   /**
    * Set to -1 after an IOException so the next access cannot skip its seek on a stale pointer.
    */
   private long diskPosition;
   /**
    * -1 means no bytes are pending in the write buffer.
    */
   private long bufferStart = -1;
   private byte buffer[];
    final void writeToCache(int offset, int len, byte[] src, int loopCycle) throws IOException {
        readCount++;
        try {
            // Extends the logical length when the write ends beyond it, e.g. position 900 and len
            // 200 with length 1000 gives length 1100.
            if (position - -((long) len) > length) {
                length = len + position;
            }

            // The buffer only grows contiguously, so a write starting outside [bufferStart,
            // bufferStart + bufferLength] flushes it first; a write starting exactly at the
            // buffer's end still appends.
            if (bufferStart != -1 && (bufferStart > position || position > bufferStart + bufferLength)) {
                flushCache((byte) -23);
            }

            if (loopCycle > 123) {
                // Tops up the buffer to its capacity and flushes it, e.g. capacity 4096,
                // bufferStart 1000, position 5000, len 200: count is 96, copied to index 4000,
                // leaving 104 bytes that start a fresh buffer at 5096.
                if (bufferStart != -1 && buffer.length + bufferStart < len + position) {
                    int count = (int) (buffer.length - position + bufferStart);
                    ArrayUtils.copyBytes(src, offset, buffer, (int) (position - bufferStart), count);
                    offset += count;
                    position += count;
                    len -= count;
                    bufferLength = buffer.length;
                    flushCache((byte) -23);
                }

                // Writes larger than the whole buffer capacity bypass it and go straight to disk.
                if (buffer.length < len) {
                    if (diskPosition != position) {
                        store.seek(position, 0);
                        diskPosition = position;
                    }

                    store.write(src, offset, -20626, len);
                    diskPosition += len;

                    if (maxLength < diskPosition) {
                        maxLength = diskPosition;
                    }

                    // Keep the read window in step with the bytes just written to disk
                    long overlapStart = -1;

                    // overlapStart is the later of the write start and the window start, and
                    // overlapEnd the earlier of the two ends; e.g. window 0..5000 and a write at
                    // 4000 of 8000 bytes give 4000..5000, so 1000 bytes land at window index 4000.
                    if (windowStart <= position && windowStart + windowLength > position) {
                        overlapStart = position;
                    } else if (windowStart >= position && position - -((long) len) > windowStart) {
                        overlapStart = windowStart;
                    }

                    long overlapEnd = -1;

                    if (windowStart < len + position && position + len <= windowStart + windowLength) {
                        overlapEnd = len + position;
                    } else if (windowStart + windowLength > position && windowLength + windowStart <= position + len) {
                        overlapEnd = windowLength + windowStart;
                    }

                    if (overlapStart > -1 && overlapStart < overlapEnd) {
                        ArrayUtils.copyBytes(src, (int) (offset + (overlapStart - position)), windowBuffer, (int) (-windowStart + overlapStart), (int) (-overlapStart + overlapEnd));
                    }

                    position += len;
                } else if (len > 0) {
                    // An empty buffer is anchored at the current position, so buffer index 0
                    // always maps to file offset bufferStart.
                    if (bufferStart == -1) {
                        bufferStart = position;
                    }

                    ArrayUtils.copyBytes(src, offset, buffer, (int) (position + -bufferStart), len);
                    position += len;

                    // bufferLength only rises here, because an overwrite inside the buffer does
                    // not shorten it.
                    if (bufferLength < position - bufferStart) {
                        bufferLength = (int) (-bufferStart + position);
                    }
                }
            }
        } catch (IOException ex) {
            // Marks the disk pointer unknown before rethrowing, since a failed store call may have
            // left it anywhere.
            diskPosition = -1;
            throw ex;
        }
    }
   static int getCount;

    /**
     * Returns the logical length, which includes unflushed bytes, not the size currently on disk.
     */
    final long getLength(int i) {
        if (i != 100) {
            getLength(100);
        }

        getCount++;
        return length;
    }

   static int seekCount;

    /**
     * Only moves the logical position; the store is seeked later when a read, write or flush needs
     * it, and a pending buffer is flushed by the next write if it falls outside it.
     */
    final void seek(byte check, long offset) throws IOException {
        if (check >= -93) {
            table = null;
        }

        seekCount++;

        if (offset < 0) {
            throw new IOException("Invalid seek to " + offset + " in file " + getFile(true));
        } else {
            position = offset;
        }
    }
   static int[] table = new int[14];

    public static void reset(int check) {
        int i = 40 % ((-78 - check) / 35);

        table = null;
        fileNames = null;
    }
   // lower limit of the game view scale (ResourceCache2)
   static short mode = 1;
   static int fileQueryCount;
   static String[] fileNames = new String[100];

    /**
     * Returns the store's file, used here to name the file in the seek error message.
     */
    private final File getFile(boolean check) {
        fileQueryCount++;

        if (!check) {
            mode = -122;
        }

        return store.getFile((byte) 26);
    }
   static int writeArrayCount;

    /**
     * Fills the whole of data from the current position by way of readBytes, so it throws
     * EOFException if fewer bytes exist.
     */
    final void writeBytes(int opcode, byte[] data) throws IOException {
        readBytes(data.length, data, 109, 0);
        writeArrayCount++;

        if (opcode >= -7) {
            windowStart = -114;
        }
    }

    /**
     * Creates any missing tile at (x, y) on every plane from topPlane down to 0. hasUnderlay is
     * taken before the loop, so a plane-0 tile created here never counts, and each newly created
     * tile has its plane bumped when the original plane-0 tile had a linked entry.
     */
    static final void ensureTile(int topPlane, int x, int y) {
        final boolean hasUnderlay = SceneTileGrid.tiles[0][x][y] != null && SceneTileGrid.tiles[0][x][y].linked != null;

        for (int plane = topPlane; plane >= 0; plane--) {
            if (SceneTileGrid.tiles[plane][x][y] == null) {
                SceneTileGrid.tiles[plane][x][y] = new SceneTile(plane, x, y);

                if (hasUnderlay) {
                    SceneTileGrid.tiles[plane][x][y].plane++;
                }
            }
        }
    }

    /**
     * Reads exactly length bytes into buffer at offset, taking them from the write buffer, the
     * read window or the disk, then overlaying unflushed bytes; fewer available bytes end in
     * EOFException.
     */
    final void readBytes(int length, byte[] buffer, int check, int offset) throws IOException {

        writeCount++;

        try {
            // The exception carries how many bytes the request overruns the destination array by.
            if (buffer.length < length + offset) {
                throw new ArrayIndexOutOfBoundsException(-buffer.length + (length + offset));
            }

            if (check <= 103) {
                ensureTile(-31, 17, -43);
            }

            // A request wholly inside the pending write buffer is served from it alone, with no
            // disk access.
            if (bufferStart != -1 && this.position >= bufferStart && length + this.position <= bufferStart + bufferLength) {
                ArrayUtils.copyBytes(this.buffer, (int) (this.position - bufferStart), buffer, offset, length);
                this.position += length;

                return;
            }

            // The original range is kept because the write-buffer overlay at the end covers the
            // whole request, not just the part read from disk.
            long startPosition = this.position;
            int startOffset = offset;
            int startLength = length;

            if (windowStart <= this.position && windowLength + windowStart > this.position) {
                // Bytes left in the window from position, e.g. window 1000..5000 at position 4800
                // gives 200, capped at length.
                int count = (int) (windowLength - -windowStart - this.position);

                if (count > length) {
                    count = length;
                }

                ArrayUtils.copyBytes(windowBuffer, (int) (this.position - windowStart), buffer, offset, count);
                length -= count;
                this.position += count;
                offset += count;
            }

            // A remainder larger than the window's capacity is read straight into the caller's
            // array; a read of -1 stops the loop early, leaving length positive.
            if (windowBuffer.length < length) {
                store.seek(this.position, 0);
                diskPosition = this.position;

                while (length > 0) {
                    int count = store.read(buffer, (byte) -10, offset, length);

                    if (count == -1) {
                        break;
                    }

                    offset += count;
                    this.position += count;
                    length -= count;
                    diskPosition += count;
                }
            } else if (length > 0) {
                // Otherwise the window is refilled from position and serves at most windowLength
                // bytes, fewer near the end of the file.
                fillWindow(8);

                int count = length;

                if (count > windowLength) {
                    count = windowLength;
                }

                ArrayUtils.copyBytes(windowBuffer, 0, buffer, offset, count);
                offset += count;
                length -= count;
                this.position += count;
            }

            if (bufferStart != -1) {
                // Bytes before the pending write buffer that the disk did not hold read as zero
                if (this.position < bufferStart && length > 0) {
                    // count is the destination index where zero-filling stops, e.g. position 900,
                    // bufferStart 1000, offset 10, length 300 gives 110, so indexes 10..109 become
                    // zero and position reaches 1000.
                    int count = (int) (-this.position + bufferStart) + offset;

                    if (count > length + offset) {
                        count = offset + length;
                    }

                    while (count > offset) {
                        buffer[offset++] = 0;
                        length--;
                        this.position++;
                    }
                }

                // Unflushed bytes in the write buffer take precedence over what was read
                long overlapStart = -1;

                // Same intersection rule as in the writes, e.g. request 900..1200 and buffer
                // 1000..1500 give 1000..1200, copying 200 bytes from buffer index 0 to startOffset
                // + 100.
                if (startPosition <= bufferStart && bufferStart < startPosition + startLength) {
                    overlapStart = bufferStart;
                } else if (bufferStart <= startPosition && bufferLength + bufferStart > startPosition) {
                    overlapStart = startPosition;
                }

                long overlapEnd = -1;

                if (bufferLength + bufferStart > startPosition && bufferStart - -bufferLength <= startLength + startPosition) {
                    overlapEnd = bufferLength + bufferStart;
                } else if (bufferStart < startPosition - -startLength && bufferStart - -bufferLength >= startLength + startPosition) {
                    overlapEnd = startPosition + startLength;
                }

                if (overlapStart > -1 && overlapEnd > overlapStart) {
                    ArrayUtils.copyBytes(this.buffer, (int) (overlapStart - bufferStart), buffer, startOffset - -(int) (-startPosition + overlapStart), (int) (-overlapStart + overlapEnd));

                    // Bytes supplied only by the overlay count as read, so position skips to
                    // overlapEnd and length drops by the same amount; in the example above
                    // position goes from 1000 to 1200 and length from 200 to 0.
                    if (overlapEnd > this.position) {
                        length = (int) (length - (-this.position + overlapEnd));
                        this.position = overlapEnd;
                    }
                }
            }
        } catch (IOException ex) {
            diskPosition = -1;
            throw ex;
        }

        // Any shortfall left after disk, window and buffer were used means the file ends before
        // the request.
        if (length > 0) {
            throw new EOFException();
        }
    }
   static int flushCallCount;
   static int writeCount;
   static int fillCount;

    // Writes a value for each cache index, followed by two further values
    static final void writeConfigIds(boolean flag) {
        // Some entries encode with the caller's flag and the others always with true.
        settingsWriteCount++;
        MapBaseX.outgoing.writeInt(ConfigKeyTable.idx0.encode(flag));
        MapBaseX.outgoing.writeInt(SlotHolderI.idx1.encode(true));
        MapBaseX.outgoing.writeInt(StageState.idx2.encode(true));
        MapBaseX.outgoing.writeInt(ConfigKeyTableC.idx3.encode(flag));
        MapBaseX.outgoing.writeInt(ConfigKeyTableD.opcodeCache.encode(true));
        MapBaseX.outgoing.writeInt(LoadTask.idx5.encode(true));
        MapBaseX.outgoing.writeInt(ComponentRegistry.opcodeCache.encode(true));
        MapBaseX.outgoing.writeInt(ConfigKeyTableG.cacheOne.encode(true));
        MapBaseX.outgoing.writeInt(IndexHost.idx8.encode(true));
        MapBaseX.outgoing.writeInt(ConfigKeyTableI.idx9.encode(true));
        MapBaseX.outgoing.writeInt(ConfigKeyTableJ.opcodeCache.encode(true));
        MapBaseX.outgoing.writeInt(ConfigKeyTableK.sharedArchive.encode(true));
        MapBaseX.outgoing.writeInt(ConfigIndex12.idx12.encode(true));
        MapBaseX.outgoing.writeInt(FrameHost.idx13.encode(true));
        MapBaseX.outgoing.writeInt(IndexSlot.idx14.encode(flag));
        MapBaseX.outgoing.writeInt(IntegerNode.idx15.encode(true));
        MapBaseX.outgoing.writeInt(KeyedCache.idx16.encode(true));
        MapBaseX.outgoing.writeInt(LimitHolder.idx17.encode(true));
        MapBaseX.outgoing.writeInt(ClientScript.opcodeCache.encode(flag));
        MapBaseX.outgoing.writeInt(KeyedCache.idx19.encode(flag));
        MapBaseX.outgoing.writeInt(SlotHolderG.idx20.encode(true));
        MapBaseX.outgoing.writeInt(ConfigKeyTableQ.idx21.encode(true));
        MapBaseX.outgoing.writeInt(SlotHolderH.idx22.encode(flag));
        MapBaseX.outgoing.writeInt(SlotHolderF.idx23.encode(true));
        MapBaseX.outgoing.writeInt(SlotHolderA.idx24.encode(true));
        MapBaseX.outgoing.writeInt(SlotHolderB.idx25.encode(flag));
        MapBaseX.outgoing.writeInt(SlotHolderC.idx26.encode(true));
        MapBaseX.outgoing.writeInt(ConfigKeyTableW.idx27.encode(true));
        MapBaseX.outgoing.writeInt(LoadingScreenLayout.idx28.encode(flag));
        MapBaseX.outgoing.writeInt(ConfigKeyTableY.idx29.encode(true));
        MapBaseX.outgoing.writeInt(SlotHolderD.idx30.encode(true));
        MapBaseX.outgoing.writeInt(IndexSlot.idx31.encode(flag));
        // Each int goes to MapBaseX.outgoing in this fixed order, so any change must match the
        // reader of this sequence.
        MapBaseX.outgoing.writeInt(LoginValueSource.getLoginValue((byte) 126));
        MapBaseX.outgoing.writeInt(LoginValueProvider.computeLoginValue(33985));
    }
   static int flushCount;
   static int settingsWriteCount;
   static int readCount;

    /**
     * Writes out pending buffer bytes and then asks the store to sync, so the order matters: a
     * sync first would miss the buffered bytes.
     */
    final void flush(int check) throws IOException {
        flushCallCount++;
        flushCache((byte) -23);
        store.sync((byte) 106);

        if (check != 0) {
            getLength(43);
        }
    }

    /**
     * Writes the pending buffer to disk at bufferStart, mirrors the written bytes into any
     * overlapping part of the read window, and then empties the buffer.
     */
    private final void flushCache(byte check) throws IOException {
        if (check != -23) {
            bufferLength = -46;
        }

        if (bufferStart != -1) {
            // Seeks only when the tracked disk pointer is not already at bufferStart, saving a
            // seek when flushes follow each other contiguously.
            if (diskPosition != bufferStart) {
                store.seek(bufferStart, check ^ 0xffffffe9);
                diskPosition = bufferStart;
            }

            store.write(buffer, 0, check ^ 0x5087, bufferLength);
            diskPosition += bufferLength;

            if (maxLength < diskPosition) {
                maxLength = diskPosition;
            }

            // Copy the flushed bytes into the read window where the two overlap
            long overlapStart = -1;
            long overlapEnd = -1;

            // Overlap is the later start and the earlier end of the buffer range and the window
            // range; without this copy a later read from the window could return bytes older than
            // those just flushed.
            if (windowStart <= bufferStart && windowStart + windowLength > bufferStart) {
                overlapStart = bufferStart;
            } else if (bufferStart <= windowStart && bufferStart - -bufferLength > windowStart) {
                overlapStart = windowStart;
            }

            if (windowStart < bufferStart + bufferLength && bufferStart - -bufferLength <= windowLength + windowStart) {
                overlapEnd = bufferStart + bufferLength;
            } else if (windowLength + windowStart > bufferStart && bufferLength + bufferStart >= windowLength + windowStart) {
                overlapEnd = windowStart - -windowLength;
            }

            if (overlapStart > -1 && overlapStart < overlapEnd) {
                ArrayUtils.copyBytes(buffer, (int) (-bufferStart + overlapStart), windowBuffer, (int) (overlapStart + -windowStart), (int) (-overlapStart + overlapEnd));
            }

            // Emptying the buffer here lets the next write anchor a new buffer at its own
            // position.
            bufferStart = -1;
            bufferLength = 0;
        }
        flushCount++;
    }

    /**
     * Refills the read window with bytes starting at the logical position, stopping when the
     * window is full or the store reports end of file.
     */
    private final void fillWindow(int check) throws IOException {
        fillCount++;

        // Resetting windowLength first means a failed or short read leaves only the bytes actually
        // read marked as valid.
        windowLength = 0;
        if (position != diskPosition) {
            store.seek(position, 0);
            diskPosition = position;
        }
        windowStart = position;

        while (windowBuffer.length > windowLength) {
            int count = -windowLength + windowBuffer.length;

            // Each store read asks for at most this many bytes at a time.
            if (count > 200000000) {
                count = 200000000;
            }

            int total = store.read(windowBuffer, (byte) -12, windowLength, count);

            // ~total is 0 only when total is -1, the store's end-of-file result, which ends the
            // fill early with a partial window.
            if (~total == 0) {
                break;
            }

            windowLength += total;
            diskPosition += total;
        }

        int i = -95 / ((check - -70) / 52);
    }

    /**
     * Sizes the read window and write buffer from the given capacities and starts at offset 0;
     * both areas begin empty through their -1 start markers.
     */
    CachedFileBuffer(DiskStore file, int windowSize, int bufferSize) throws IOException {
        store = file;
        length = maxLength = store.length(0);
        windowBuffer = new byte[windowSize];
        buffer = new byte[bufferSize];
        position = 0;
    }
}
