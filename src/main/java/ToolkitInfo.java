/** What a toolkit reports about itself: vendor id, renderer name, version, device type, driver date. */
final class ToolkitInfo {
	final int vendor;
	final String renderer;
	final int version;
	final String device;
	/** Driver version stamp (0 when unknown). */
	final long driverDate;

	ToolkitInfo(int vendor, String renderer, int version, String device, long driverDate) {
		this.vendor = vendor;
		this.renderer = renderer;
		this.version = version;
		this.device = device;
		this.driverDate = driverDate;
	}
}
