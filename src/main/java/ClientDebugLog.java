/*
 * Appends timestamped lines, tagged with thread and category, to standard error and, when
 * cachedir.findcachedir gives a folder, to client-startup.log there. startup, graphics, transition
 * and error all lead into one synchronized write, so concurrent calls through this class emit
 * whole lines one at a time. error adds the stack trace when a throwable is given.
 * installUncaughtHandler routes any thread's uncaught throwable into error.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The client's own log: each line goes to standard error and to client-startup.log in the cache
 * folder, which new_GUI's failure dialog tells the user to look at.
 */
final class ClientDebugLog {
	static final String FILE_NAME = "client-startup.log";
	private static boolean handlerInstalled;

	private ClientDebugLog() {
	}

	static synchronized void installUncaughtHandler() {
		// handlerInstalled turns repeat calls into no-ops; it is read and set under the class
		// lock.
		if (handlerInstalled) {
			return;
		}
		handlerInstalled = true;
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable throwable) {
				error("uncaught exception in thread " + thread.getName(), throwable);
			}
		});
	}

	static void startup(String message) {
		write("startup", message);
	}

	static void graphics(String message) {
		write("graphics", message);
	}

	static void transition(String message) {
		write("transition", message);
	}

	static void error(String message, Throwable throwable) {
		StringWriter trace = new StringWriter();
		if (throwable != null) {
			throwable.printStackTrace(new PrintWriter(trace));
		}
		write("error", message + (throwable != null ? "\n" + trace : ""));
	}

	static File logFile() {
		String dir = cachedir.findcachedir();
		return dir == null ? null : new File(dir, FILE_NAME);
	}

	private static synchronized void write(String category, String message) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " ["
				+ Thread.currentThread().getName() + "] " + category + ": " + message;
		System.err.println(line);
		File file = logFile();
		if (file == null) {
			return;
		}
		// Opens the file in append mode and closes it after each line. Any failure to write the
		// file is swallowed, so the stderr line is then the only record.
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(line + System.lineSeparator());
		} catch (Exception ignored) {
		}
	}
}
