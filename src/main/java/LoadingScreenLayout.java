/**
 * The loading-screen layout of index 33: group 1 file q lists (ushort count, ushort ids) the
 * elements shown at quality q; group 0 file id defines element id: type 0 text (string,
 * alignments, offsets, text and shadow colours), 1 sprite (sprite group, alignments, offsets), 2 bar
 * of colours and 3 bar of sprites (alignments, offsets, width, height, text colour, background
 * and fill colours, for 3 then the frame and fill sprite groups); 4 the news (no fields: NewsLoader
 * fetches its entries).
 */
final class LoadingScreenLayout {
	static OpcodeCache idx28;
	private final OpcodeCache archive;

	LoadingScreenLayout(CacheEntry game, int language, OpcodeCache archive) {
		this.archive = archive;
	}

	private static CursorRegistry alignment(int code) {
		// Code 1 is centre and 2 is right. Every other code, including 0 and unknown values, is
		// left.
		return code == 1 ? CursorRegistry.centerAlign : code == 2 ? CursorRegistry.rightAlign : CursorRegistry.leftAlign;
	}

	final int[] getIds(int quality, int guard) {
		byte[] data = archive.getFile(1, quality);
		// A missing list shows no elements at this quality.
		if (data == null)
			return new int[0];
		StreamBuffer buffer = new StreamBuffer(data);
		// A ushort count comes first, then the ids. For example, bytes 00 02 00 05 00 07 give ids
		// 5 and 7.
		int[] ids = new int[buffer.readUnsignedShort()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = buffer.readUnsignedShort();
		return ids;
	}

	final RenderSource getEntry(int id, byte guard) {
		byte[] data = archive.getFile(0, id);
		if (data == null)
			return null;
		StreamBuffer buffer = new StreamBuffer(data);
		int type = buffer.readUnsignedByte();
		if (type == 0) {
			TextWidget text = new TextWidget();
			text.text = buffer.readString();
			text.alignment = alignment(buffer.readUnsignedByte());
			text.font = alignment(buffer.readUnsignedByte());
			text.xOffset = buffer.readShort(0);
			text.yOffset = buffer.readShort(0);
			text.textColor = buffer.readInt();
			text.shadowColor = buffer.readInt();
			return text;
		}
		if (type == 1)
			return DefinitionCache.decodeEntry(buffer, (byte) 59);
		if (type == 2 || type == 3) {
			// PackedSource extends LayeredSource, so both types read the shared fields in one
			// order. Type 3 then adds its two sprite groups after the colours.
			LayeredSource bar = type == 3 ? new PackedSource() : new LayeredSource();
			bar.horizontalAnchor = alignment(buffer.readUnsignedByte());
			bar.verticalAnchor = alignment(buffer.readUnsignedByte());
			bar.offsetX = buffer.readShort(0);
			bar.offsetY = buffer.readShort(0);
			bar.width = buffer.readUnsignedShort();
			bar.height = buffer.readUnsignedShort();
			bar.textColor = buffer.readInt();
			bar.backgroundColor = buffer.readInt();
			bar.fillColor = buffer.readInt();
			if (type == 3) {
				((PackedSource) bar).frameId = buffer.readUnsignedShort();
				((PackedSource) bar).fillId = buffer.readUnsignedShort();
			}
			return bar;
		}
		if (type == 4)
			return new DefinitionTable();
		// An unknown type gives null, the same as a missing file.
		return null;
	}
}
