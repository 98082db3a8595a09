import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Pixel buffer the size of one canvas, blitted to it with Java2D. The software toolkit draws into
 * pixels (0xRRGGBB, row-major).
 */
final class CanvasPainter extends LinkedNode {
	final Canvas canvas;
	final int width;
	final int height;
	final int[] pixels;
	private final Image image;

	CanvasPainter(Canvas canvas, int width, int height) {
		this.canvas = canvas;
		// Clamped to at least 1 because BufferedImage rejects a zero or negative size, which a
		// canvas not yet laid out reports.
		this.width = width < 1 ? 1 : width;
		this.height = height < 1 ? 1 : height;
		// TYPE_INT_RGB has no alpha, matching the 0xRRGGBB pixels.
		BufferedImage buffered = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
		// This is the image's own backing array, so writes to pixels show on the next drawImage
		// without a copy.
		pixels = ((DataBufferInt) buffered.getRaster().getDataBuffer()).getData();
		image = buffered;
	}

	/** Draws the whole buffer with its top-left corner at (x, y). */
	final void paint(byte guard, int x, Graphics g, int y) {
		// guard is not used.
		g.drawImage(image, x, y, canvas);
	}

	/** Draws the w x h region at (x, y) to the same place on the canvas. */
	final void paintRegion(Graphics g, int x, int guard, int w, int h, int y) {
		// The child Graphics is translated to (x, y) and clipped to w x h. Drawing at (-x, -y)
		// lines buffer pixel (x, y) up with canvas pixel (x, y), so only that region is drawn.
		Graphics clip = g.create(x, y, w, h);
		clip.drawImage(image, -x, -y, canvas);
		// Only the child is disposed; the caller's g is left as it was.
		clip.dispose();
	}
}
