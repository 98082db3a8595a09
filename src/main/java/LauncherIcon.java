import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Gives a window the icon that the "icon" parameter names, looked up on the class path and then in
 * the cache folder; where no such art exists a blank placeholder stands in.
 */
final class LauncherIcon {
	private static Image icon;

	private LauncherIcon() {
	}

	static void apply(Window window) {
		if (window != null) {
			window.setIconImage(load());
		}
	}

	/**
	 * Synchronized so two windows read the file only once. Whatever ends up here, the placeholder
	 * included, is kept and never read again.
	 */
	private static synchronized Image load() {
		if (icon != null) {
			return icon;
		}
		String name = new_GUI.params.getProperty("icon", "icon.png");
		try {
			// The leading "/" resolves the name from the class path root, not from this class's
			// package.
			URL resource = LauncherIcon.class.getResource("/" + name);
			if (resource != null) {
				icon = ImageIO.read(resource);
			} else {
				String dir = cachedir.findcachedir();
				File file = dir == null ? null : new File(dir, name);
				if (file != null && file.isFile()) {
					icon = ImageIO.read(file);
				}
			}
		} catch (Exception exception) {
			ClientDebugLog.error("icon " + name + " could not be read", exception);
		}
		// This also covers ImageIO.read returning null when no reader knows the format.
		if (icon == null) {
			// A new ARGB image is all zero, so fully transparent.
			icon = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		}
		return icon;
	}
}
