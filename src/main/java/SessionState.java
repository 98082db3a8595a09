/**
 * Holds per-connection counters and static session globals; resetToState sets session stage 3, a
 * 100-tick timeout, no selection and the given target index.
 */
final class SessionState {

   int loginStage;
   int loginRetries;
   static int resetCount = 0;
   int flagsA;
   int flagsB;
   static IncomingPacket incomingPacket = new IncomingPacket(48, -2);
   static boolean active = false;
   static int sessionId = 1;
   static int[] codeTable = new int[]{19, 55, 38, 155, 255, 110, 137, 205, 76};
   static int pendingOpcode = -1;


   public static void clearState(int code) {
      incomingPacket = null;
      if(code != 38) {
         clearState(38);
      }

      codeTable = null;
   }

   static final void resetToState(int code, int index) {
      ++resetCount;
      SessionStage.current = 3;
      SessionTimeout.ticks = 100;
      SessionSelection.selected = -1;
      SessionTarget.index = index;
      // Any code other than 155 also nulls incomingPacket and codeTable through clearState.
      if(code != 155) {
         clearState(-77);
      }

   }

   public SessionState() {}
}
