import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes sure the game cache is in the cache folder before the client starts. The server that
 * new_GUI.SERVER_IP names lists its cache files at /cache/manifest (one "name size" a line); each
 * file that is missing here is fetched from /cache/name while DownloaderGUI shows the progress. Files
 * already here are the client's own (it writes into its cache) and are kept. With nothing to fetch no
 * window opens.
 */
final class CacheDownloader {
	/**
	 * Applies to connecting and to each read, so a stalled server fails after 15 seconds instead
	 * of hanging.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	void downloadCache() throws IOException {
		String dir = cachedir.findgamecachedir();
		if (dir == null) {
			throw new IOException("no cache folder could be made");
		}
		File cacheDir = new File(dir);
		cacheDir.mkdirs();
		String base = "http://" + new_GUI.SERVER_IP + "/cache/";
		List<String> names = new ArrayList<String>();
		long total = 0;
		List<Long> sizes = new ArrayList<Long>();
		// The manifest is read as UTF-8, one entry per line.
		BufferedReader reader = new BufferedReader(new InputStreamReader(open(base + "manifest"), "UTF-8"));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				line = line.trim();
				// Split at the last space, so a name may hold spaces and the size is the final
				// field.
				int space = line.lastIndexOf(' ');
				// Skips blank lines and lines without a name before the space.
				if (space <= 0) {
					continue;
				}
				String name = line.substring(0, space);
				// A size that is not a number throws NumberFormatException and stops the whole
				// check.
				long size = Long.parseLong(line.substring(space + 1));
				File file = new File(cacheDir, name);
				// Refuses path separators and a leading dot (which covers ".."), so each file
				// lands directly in cacheDir.
				if (name.contains("/") || name.contains("\\") || name.startsWith(".")) {
					throw new IOException("bad cache file name " + name);
				}
				// Only missing files are fetched; an existing file is kept whatever its size.
				if (!file.isFile()) {
					names.add(name);
					sizes.add(size);
					total += size;
				}
			}
		} finally {
			reader.close();
		}
		ClientDebugLog.startup("cache check: " + names.size() + " files to fetch");
		if (names.isEmpty()) {
			return;
		}
		// No progress window on a headless system, but the download still runs.
		DownloaderGUI gui = GraphicsEnvironment.isHeadless() ? null : new DownloaderGUI();
		try {
			long done = 0;
			byte[] buffer = new byte[8192];
			// Files are fetched in manifest order. The first failure stops the rest, but finished
			// files stay, so a rerun fetches only what is still missing.
			for (int i = 0; i < names.size(); i++) {
				// Written to name.part and renamed only after its length checks out, so no short
				// file ever appears under the real name.
				File part = new File(cacheDir, names.get(i) + ".part");
				InputStream in = open(base + names.get(i));
				OutputStream out = new FileOutputStream(part);
				try {
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						done += n;
						// total > 0 guards the division; progress is over all files, e.g. 3 MB
						// done of 12 gives 25.
						if (gui != null && total > 0) {
							gui.setProgress((int) (done * 100 / total));
							gui.refreshLabel("Downloading Cache");
						}
					}
				} finally {
					in.close();
					out.close();
				}
				// Any length other than the manifest size, short or long, deletes the part and
				// aborts.
				if (part.length() != sizes.get(i)) {
					part.delete();
					throw new IOException("cache file " + names.get(i) + " was cut short");
				}
				File target = new File(cacheDir, names.get(i));
				// renameTo can fail onto an existing file on some platforms.
				target.delete();
				if (!part.renameTo(target)) {
					throw new IOException("could not write " + target);
				}
			}
		} finally {
			// The window closes both on success and on failure.
			if (gui != null) {
				gui.exitGUI();
			}
		}
	}

	static InputStream open(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		// Any status but 200 fails the check, naming the address and status.
		if (connection.getResponseCode() != 200) {
			throw new IOException(address + " answered " + connection.getResponseCode());
		}
		return connection.getInputStream();
	}
}
