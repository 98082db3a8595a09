/**
 * Declares a byte store that setData fills and readRange or readAll read back. It also holds two
 * static helpers: one reads a variable-width count from a bit stream, and one fills a slice of an
 * int array with a single value.
 */
abstract class DataSource {
   static int[][] shapeB = ShapeFaceSides.faces(1);
   static int lastMode;
   static int fillCalls;
   static int skipCalls;
   static int[][] skipTable;

   static {
      lastMode = -1;
      skipTable = new int[][] {{2, 4}, {2, 4}, {5, 2, 4}, {4, 5, 2}, {2, 4, 5}, {5, 2, 4}, {1, 6, 2, 5}, {1, 6, 7, 1}, {6, 7, 1, 1}, {0, 8, 9, 8, 9, 4}, {8, 9, 4, 0, 8, 9}, {2, 10, 0, 10, 11, 11}, {2, 4}, {1, 6, 7, 1}, {1, 6, 7, 1}};
   }

   abstract void setData(byte[] data, int check);

   static final int getSkipAmmount(PacketStreamBuffer buffer, int kind) {
      ++skipCalls;
      if(kind != 7) {
         clearSkipTable((byte)69);
      }

      // A 2-bit selector sets the width of the count that follows: 0 gives 0 and reads nothing
      // more, 1 reads 5 bits, 2 reads 8 and 3 reads 11, so a count is at most 2047.
      int type = buffer.readBits(2);
      int amount;
      if(type == 0) {
         amount = 0;
      } else if(type != 1) {
         if(type == 2) {
            amount = buffer.readBits(8);
         } else {
            amount = buffer.readBits(11);
         }
      } else {
         amount = buffer.readBits(5);
      }

      return amount;
   }

   abstract byte[] readRange(int check, int offset, int count);

   abstract byte[] readAll(int check);

   public static void clearSkipTable(byte b) {
      if(b != 56) {
         skipTable = (int[][])null;
      }

      skipTable = (int[][])null;
   }

   static final void fillInts(int end, int start, boolean reset, int value, int[] out) {
      // Fills out[start] through out[end - 1]; for example, start 2 and end 5 write indices 2, 3
      // and 4, and end ≤ start writes nothing. The first loop writes eight slots per pass while at
      // least eight remain, and the second loop finishes the rest one by one.
      --start;
      ++fillCalls;
      if(reset) {
         lastMode = -62;
      }

      --end;

      for(int stop = -7 + end; start < stop; out[start] = value) {
         ++start;
         out[start] = value;
         ++start;
         out[start] = value;
         ++start;
         out[start] = value;
         ++start;
         out[start] = value;
         ++start;
         out[start] = value;
         ++start;
         out[start] = value;
         ++start;
         out[start] = value;
         ++start;
         out[start] = value;
      }

      while(end > start) {
         ++start;
         out[start] = value;
      }

   }
}
