import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Client updates. The server tells its newest build number at /update/version and serves that
 * build at /update/client.jar; a newer one is installed as updates/client-BUILD.jar in the cache
 * folder, and the next start launches it in place of the running build.
 */
final class ClientAutoUpdater {
	/** The build number of this client. */
	static final int BUILD = 1;

	private ClientAutoUpdater() {
	}

	/**
	 * Runs off the calling thread. Any failure is only logged.
	 */
	static void startBackgroundCheck() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					checkAndInstall();
				} catch (Exception exception) {
					ClientDebugLog.error("update check failed", exception);
				}
			}
		}, "client update check");
		// A daemon thread, so a check still running does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/** Asks the server for its newest build and installs it when it is newer; returns the file or null. */
	static File checkAndInstall() throws Exception {
		String base = "http://" + new_GUI.SERVER_IP + "/update/";
		int build;
		BufferedReader reader = new BufferedReader(new InputStreamReader(CacheDownloader.open(base + "version"), "UTF-8"));
		try {
			// An empty reply or one that is not a number throws, which ends the check with nothing
			// installed.
			build = Integer.parseInt(reader.readLine().trim());
		} finally {
			reader.close();
		}
		File dir = updateDir();
		// A build that is not newer, or a missing cache folder, means nothing is downloaded.
		if (build <= BUILD || dir == null) {
			ClientDebugLog.startup("update check: no newer build");
			return null;
		}
		dir.mkdirs();
		// Downloaded under a .part name first, and newestInstalled only takes .jar names, so a
		// half-written download is never launched.
		File part = new File(dir, "client-" + build + ".part");
		InputStream in = CacheDownloader.open(base + "client.jar");
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		File jar = new File(dir, "client-" + build + ".jar");
		// If the rename fails, the partial file is removed and nothing counts as installed.
		if (!part.renameTo(jar)) {
			part.delete();
			return null;
		}
		ClientDebugLog.startup("update check: installed build " + build);
		return jar;
	}

	static boolean launchInstalledUpdateIfNewer(String[] args) {
		File newest = newestInstalled();
		// runsFrom stops a launched update from launching itself again.
		if (newest == null || runsFrom(newest)) {
			return false;
		}
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// Uses the same java binary and JVM arguments as this process.
		command.addAll(java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-cp");
		// The new jar comes first on the class path, so its classes win over this build's.
		command.add(newest.getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path"));
		// The bottom stack frame is this thread's entry point, so this must be called on the main
		// thread for it to name the main class.
		command.add(stack[stack.length - 1].getClassName());
		for (String arg : args) {
			command.add(arg);
		}
		try {
			// True only means the new process started; this process keeps running.
			new ProcessBuilder(command).inheritIO().start();
			ClientDebugLog.startup("launched installed update " + newest.getName());
			return true;
		} catch (Exception exception) {
			ClientDebugLog.error("could not launch " + newest, exception);
			return false;
		}
	}

	/** Whether the running client's classes were loaded from this jar (as files, links resolved): an installed jar once it has been handed off to. */
	private static boolean runsFrom(File jar) {
		try {
			return jar.getCanonicalFile().equals(new File(ClientAutoUpdater.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getCanonicalFile());
		} catch (Exception exception) {
			return false;
		}
	}

	static File newestInstalled() {
		File dir = updateDir();
		File[] files = dir == null ? null : dir.listFiles();
		File newest = null;
		// Starts at BUILD, so only jars newer than this client are returned.
		int newestBuild = BUILD;
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (!name.startsWith("client-") || !name.endsWith(".jar")) {
				continue;
			}
			try {
				// Strips "client-" and ".jar"; for example client-12.jar gives 12. Names that do
				// not parse are skipped.
				int build = Integer.parseInt(name.substring(7, name.length() - 4));
				if (build > newestBuild) {
					newestBuild = build;
					newest = files[i];
				}
			} catch (NumberFormatException ignored) {
			}
		}
		return newest;
	}

	private static File updateDir() {
		String dir = cachedir.findcachedir();
		// Null when there is no cache folder, and callers then do nothing.
		return dir == null ? null : new File(dir, "updates");
	}
}
