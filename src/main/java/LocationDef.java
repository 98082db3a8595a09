/**
 * Holds a placed object's ids, origin, base coordinates, orientation and flags, and decodes a
 * stream record into an Occluder. readLocation reads, in order, a string key, two unsigned bytes
 * that index CursorTypes tables, two shorts and two ints.
 */
final class LocationDef {

	static int readCallCount = 0;

    short 			objectId;
    short 			baseX;
    short 			baseY;
    boolean 		hidden;
    int 			orientationId;
    int 			originX;
    int 			originY;
    int 			originZ;
    int 			baseZ;
	byte 			type;

	static BufferPool bufferPool = new BufferPool();

    /**
     * objectId, baseX and baseY are narrowed to short and type to byte, so out-of-range values
     * wrap; for example, 40000 becomes -25536.
     */
    LocationDef(int orientationId,int originY,int originX,int originZ,int baseX,int baseY,int objectId,int secondaryId, int type,boolean dummy,boolean hidden,int baseZ) {
        this.type = (byte)type;
        this.baseZ = baseZ;
        this.originX = originX;
        this.originY = originY;
        this.objectId = (short)objectId;
        this.originZ = originZ;
        this.baseY = (short)baseY;
        this.hidden = hidden;
        this.baseX = (short)baseX;
        this.orientationId = orientationId;
    }

	static final Occluder readLocation(int dummy, StreamBuffer streamBuffer) {
		readCallCount++;
		String key = streamBuffer.readString();
		CursorRegistry[] table = CursorTypes.getValues(dummy ^ 0xffffc97f);
		CursorRegistry group = table[streamBuffer.readUnsignedByte()];
		CursorRegistry type = CursorTypes.getValues(0)[streamBuffer.readUnsignedByte()];
		if(dummy != 14049) {
			readLocation(-70, null);
		}
		// With dummy 14049 this call gets argument 2, matching the next call.
		int animatedFrames = streamBuffer.readShort(-14047 + dummy);
		int frameDuration = streamBuffer.readShort(2);
		int foo = streamBuffer.readInt();
		int bar = streamBuffer.readInt();
		return new Occluder(key, group, type, animatedFrames, frameDuration,foo,bar);
	}

    public static void clearStatics(int dummy) {
        int foo;
        foo = 14 % ((dummy + 13) / 42);
        bufferPool = null;
    }
}
