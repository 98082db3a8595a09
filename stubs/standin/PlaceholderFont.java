package standin;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Stand-in font art for the placeholder cache: the client's three fonts (plain 11, plain 12,
 * bold 12) drawn from the machine's sans-serif font, as glyph sprites (IndexedSprite.decodeSprites:
 * one white palette entry) and metrics (CameraMap: 256 advances, padTop, padBottom, lineHeight).
 * A glyph canvas has its baseline lineHeight (the ascent) below its top, as TextRenderer draws it.
 * Where the machine has no font, the glyphs stay blank.
 */
final class PlaceholderFont {
	private static final Font[] FONTS = { new Font(Font.SANS_SERIF, Font.PLAIN, 11), new Font(Font.SANS_SERIF, Font.PLAIN, 12),
			new Font(Font.SANS_SERIF, Font.BOLD, 12) };

	private static FontMetrics metricsOf(int font) {
		Graphics2D graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		try {
			return graphics.getFontMetrics(FONTS[font]);
		} finally {
			graphics.dispose();
		}
	}

	private static String character(int code) {
		return new String(new byte[] { (byte) code }, Buf.CHARSET);
	}

	static byte[] metrics(int font) {
		Buf data = new Buf(259);
		try {
			FontMetrics metrics = metricsOf(font);
			for (int code = 0; code < 256; code++)
				data.writeByte(code < 32 ? 0 : metrics.stringWidth(character(code)));
			return data.writeByte(metrics.getAscent()).writeByte(metrics.getDescent()).writeByte(metrics.getAscent()).toArray();
		} catch (RuntimeException | Error noFont) {
			data = new Buf(259);
			for (int code = 0; code < 256; code++)
				data.writeByte(code < 32 ? 0 : 6);
			return data.writeByte(2).writeByte(2).writeByte(12).toArray();
		}
	}

	static byte[] glyphs(int font) {
		try {
			FontMetrics metrics = metricsOf(font);
			int ascent = metrics.getAscent();
			int height = ascent + metrics.getDescent();
			int width = metrics.getMaxAdvance() > 0 ? metrics.getMaxAdvance() : height;
			int[][] boxes = new int[256][];
			Buf pixels = new Buf(4096);
			for (int code = 0; code < 256; code++) {
				BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D graphics = image.createGraphics();
				graphics.setFont(FONTS[font]);
				if (code >= 32)
					graphics.drawString(character(code), 0, ascent);
				graphics.dispose();
				int left = width, top = height, right = -1, bottom = -1;
				for (int y = 0; y < height; y++)
					for (int x = 0; x < width; x++)
						if (image.getRGB(x, y) >>> 24 >= 128) {
							left = Math.min(left, x);
							right = Math.max(right, x);
							top = Math.min(top, y);
							bottom = Math.max(bottom, y);
						}
				if (right < 0)
					left = top = right = bottom = 0;
				boxes[code] = new int[] { left, top, right - left + 1, bottom - top + 1 };
				pixels.writeByte(0);
				for (int y = top; y <= bottom; y++)
					for (int x = left; x <= right; x++)
						pixels.writeByte(image.getRGB(x, y) >>> 24 >= 128 ? 1 : 0);
			}
			pixels.writeByte(0xff).writeByte(0xff).writeByte(0xff);
			pixels.writeShort(width).writeShort(height).writeByte(1);
			for (int part = 0; part < 4; part++)
				for (int code = 0; code < 256; code++)
					pixels.writeShort(boxes[code][part]);
			return pixels.writeShort(256).toArray();
		} catch (RuntimeException | Error noFont) {
			return PlaceholderCache.sprites(256);
		}
	}
}
