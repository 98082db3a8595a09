/**
 * Keeps static counters, a CacheHolder2 and an outgoing packet; clearStatics always drops the
 * cache but drops the packet only for -1.
 */
final class NetworkState2 {

    static int 				counter0 = 0;
    static int 				counter1 = 0;
    static int 				counter2;
    static int 				counter3;
    static int 				counter4 = 0;
    static CacheHolder2 	cacheHolder = new CacheHolder2(15,6);
	static OutgoingPacket 	outgoingOpcode = new OutgoingPacket(27,-1);

	public static void clearStatics(int dummy) {
		cacheHolder = null;
		if(dummy == -1) {
			outgoingOpcode = null;
		}
	}


}
