final class SpareCounters {
	// lights registered in LocRegistry
	static int spareCounterB;
}
