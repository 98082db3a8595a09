/**
 * What a toolkit reports about the device it runs on.
 */
final class RendererInfo {
	final int vendorId;
	final String api;
	final int version;
	final String description;
	final long driverVersion;

	RendererInfo(int vendorId, String api, int version, String description, long driverVersion) {
		this.vendorId = vendorId;
		this.api = api;
		this.version = version;
		this.description = description;
		this.driverVersion = driverVersion;
	}
}
