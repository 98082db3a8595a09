/**
 * Holds one shared static int, storedId, which starts at zero until assigned.
 */
final class ReportedException {
	static int storedId;
}
