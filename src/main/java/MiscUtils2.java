/**
 * Static helpers that count their calls. They classify a vector by its dominant axis, quicksort
 * parallel key and value arrays, fill part of one column in GameApplet's pixel rows, and trim two
 * shared key tables.
 */
final class MiscUtils2 {

   static int directionCallCount;
   static int fillCallCount;
   static int syncCallCount;
   static int sortCallCount;

   // Returns the dominant axis and its sign: 0/1 for y, 2/3 for x, 4/5 for z.
   static final int dominantAxisIndex(float x, float y, float z, boolean check) {
      ++directionCallCount;
      if(!check) {
         sortByKey(-7, (int[])null, -5, (int[])null, 23);
      }

      float absZ = z < 0.0F?-z:z;
      float absY = y < 0.0F?-y:y;
      float absX = x < 0.0F?-x:x;
      // Ties go to z: when |x| equals |y| and both exceed |z|, neither strict test passes and the
      // result is 4 or 5, and a zero vector gives 5.
      if(absY > absZ && absX < absY) {
         return y > 0.0F?0:1;
      } else if(absX > absZ && absY < absX) {
         return x > 0.0F?2:3;
      } else {
         return z > 0.0F?4:5;
      }
   }

   static final void syncCaches(int handleCount, int id) {
      // Each table is trimmed while holding that table's own monitor, one after the other.
      synchronized(CacheTables.keyTable) {
         CacheTables.keyTable.trim(id, 14583);
      }

      ++syncCallCount;

      synchronized(ResourceTables.keyTable) {
         ResourceTables.keyTable.trim(id, 14583);
      }

      int guard = 86 / ((77 - handleCount) / 48);
   }

   // Quicksort on keys, moving the matching values along with them.
   static final void sortByKey(int low, int[] values, int mode, int[] keys, int high) {
      if(mode != 1) {
         fillColumn(-94, -65, 28, (byte)-107, -101);
      }

      if(high > low) {
         // The middle element is swapped to high and used as the pivot; store marks where the run
         // of smaller keys ends.
         int mid = (high + low) / 2;
         int store = low;
         int pivotKey = keys[mid];
         keys[mid] = keys[high];
         keys[high] = pivotKey;
         int pivotValue = values[mid];
         values[mid] = values[high];
         values[high] = pivotValue;
         // At odd j the bound becomes pivot+1, so keys equal to the pivot go to the lower side,
         // and at even j they stay above it, splitting duplicates; a pivot of Integer.MAX_VALUE
         // uses mask 0 so pivot+1 cannot overflow.
         int tieMask = pivotKey == Integer.MAX_VALUE?0:1;

         for(int j = low; high > j; ++j) {
            if(keys[j] < pivotKey + (j & tieMask)) {
               int tmpKey = keys[j];
               keys[j] = keys[store];
               keys[store] = tmpKey;
               int tmpValue = values[j];
               values[j] = values[store];
               values[store++] = tmpValue;
            }
         }

         // The pivot moves to index store, its final place, and both sides are then sorted without
         // it.
         keys[high] = keys[store];
         keys[store] = pivotKey;
         values[high] = values[store];
         values[store] = pivotValue;
         sortByKey(low, values, mode, keys, -1 + store);
         sortByKey(1 + store, values, mode, keys, high);
      }

      ++sortCallCount;
   }

   static final void fillColumn(int start, int end, int value, byte mode, int column) {
      // Fills rows from the smaller of start and end up to but not including the larger, so equal
      // values fill nothing.
      if(end > start) {
         for(int row = start; end > row; ++row) {
            GameApplet.pixelRows[row][column] = value;
         }
      } else {
         for(int row = end; start > row; ++row) {
            GameApplet.pixelRows[row][column] = value;
         }
      }

      if(mode != 121) {
         syncCaches(-48, 38);
      }

      ++fillCallCount;
   }
}
