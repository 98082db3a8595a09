// Stand-in for the jagmisc native helper library: answers from the JDK.
package jagex3.jagmisc;

import java.lang.management.ManagementFactory;

public final class jagmisc {
	private jagmisc() {
	}

	public static long nanoTime() {
		return System.nanoTime();
	}

	public static long getTotalPhysicalMemory() {
		java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		if (os instanceof com.sun.management.OperatingSystemMXBean)
			return ((com.sun.management.OperatingSystemMXBean) os).getTotalMemorySize();
		return Runtime.getRuntime().maxMemory();
	}
}
