import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class CookieDate {
	/** The time in the cookie expiry format, e.g. "Thu, 01-Jan-1970 00:00:00 GMT". */
	static final String format(int check, long time) {
		// The US locale and GMT zone keep day names, month names and offset the same on every
		// machine.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(time));
	}
}
