/**
 * Hashes strings and holds a cursor registry and an archive reference, both of which clearCaches
 * nulls.
 */
final class StringHasher {
   static OpcodeCache opcodeCache;
   static int spareCounter = 0;
   static CursorRegistry cursorRegistry;
   static int hashCallCount = 0;
   static int pendingCounter = 0;

   /**
    * Unless check is -114 or lower, returns -29. Otherwise hash becomes hash * 31 plus each mapped
    * character, wrapping on overflow.
    */
   static final int hashString(byte check, String text) {
      if(check > -114) {
         return -29;
      } else {
         ++hashCallCount;
         int length = text.length();
         int hash = 0;

         for(int index = 0; index < length; ++index) {
            hash = (hash << 5) - hash + CharMapper.mapChar(text.charAt(index), 2174);
         }

         return hash;
      }
   }

   public static void clearCaches(byte check) {
      cursorRegistry = null;
      if(check != -100) {
         clearCaches((byte)-100);
      }

      opcodeCache = null;
   }

   static {
      cursorRegistry = new CursorRegistry();
   }
}
