/**
 * Holds static map index arrays along with packet and cache references. It also offers integer
 * helpers: a non-negative modulo, a filled ellipse drawn into GameApplet.pixelRows, and a flag
 * read. resetAll nulls the static references.
 */
abstract class MapIndexes {
   static IncomingPacket incomingOpcode = new IncomingPacket(17, 8);
   static int[] outScreenIndexes = new int[2048];
   /** Per-plane min z of the occlusion clip (with RenderPassFlags.clipMaxZ). */
   static int[] clipMinZ;
   static int circleCalls = 0;
   static int modCounter = 0;
   static int flagCheckCount = 0;

   // Remainder of value by divisor, kept non-negative for negative values.
   static final int modWrap(int divisor, int check, int value) {
      if(check <= 37) {
         return 97;
      } else {
         ++modCounter;
         // A check of 37 or less returns 97 unchanged. For a negative value, value >> 31 is all
         // ones, so divisor - 1 is added to the truncated remainder of value + 1. Example: divisor
         // 8 with value -9 gives 7 + (-8 % 8) = 7, and value 10 gives 0 + 2.
         return (divisor - 1 & value >> 31) + (value + (value >>> 31)) % divisor;
      }
   }

   public static void resetAll(int check) {
      opcodeCache = null;
      outScreenIndexes = null;
      incomingOpcode = null;
      if(check != 3) {
         outScreenIndexes = null;
      }

      indexes = null;
   }

   /**
    * Fills the centre row radiusX to either side, then steps y inward from radiusY. Within each
    * step it advances x while the error terms are negative, then fills rows centerY - y and
    * centerY + y. The step terms change by 4 times a squared radius, so the loop uses only
    * additions. Rows are indexed directly, so every row reached must exist in pixelRows.
    * clearPacket also nulls incomingOpcode.
    */
   static final void drawEllipse(boolean clearPacket, int centerX, int radiusX, int radiusY, int centerY, int color) {
      ++circleCalls;
      int offsetX = 0;
      int offsetY = radiusY;
      int radiusXSq = radiusX * radiusX;
      int radiusYSq = radiusY * radiusY;
      int radiusYSq2 = radiusYSq << 1;
      int radiusXSq2 = radiusXSq << 1;
      int radiusY2 = radiusY << 1;
      int errorA = radiusYSq2 + radiusXSq * (1 - radiusY2);
      int errorB = radiusYSq - (radiusY2 - 1) * radiusXSq2;
      int radiusXSq4 = radiusXSq << 2;
      int radiusYSq4 = radiusYSq << 2;
      int stepA = radiusYSq2 * (3 + (offsetX << 1));
      int stepB = radiusXSq2 * ((offsetY << 1) - 3);
      if(clearPacket) {
         incomingOpcode = null;
      }

      int stepC = radiusYSq4 * (1 + offsetX);
      ArrayFill.fillInts(centerX + radiusX, -radiusX + centerX, clearPacket, color, GameApplet.pixelRows[centerY]);
      int stepD = radiusXSq4 * (-1 + offsetY);

      while(offsetY > 0) {
         if(errorA < 0) {
            while(errorA < 0) {
               errorA += stepA;
               errorB += stepC;
               stepA += radiusYSq4;
               ++offsetX;
               stepC += radiusYSq4;
            }
         }

         if(errorB < 0) {
            errorA += stepA;
            errorB += stepC;
            stepC += radiusYSq4;
            ++offsetX;
            stepA += radiusYSq4;
         }

         errorA += -stepD;
         errorB += -stepB;
         --offsetY;
         stepD -= radiusXSq4;
         stepB -= radiusXSq4;
         int topRow = centerY - offsetY;
         int bottomRow = centerY + offsetY;
         int right = offsetX + centerX;
         int left = centerX - offsetX;
         ArrayFill.fillInts(right, left, false, color, GameApplet.pixelRows[topRow]);
         ArrayFill.fillInts(right, left, false, color, GameApplet.pixelRows[bottomRow]);
      }

   }

   /**
    * A check above -103 nulls opcodeCache before FlagHolder.flagSet is returned.
    */
   static final boolean getFlag(byte check) {
      if(check > -103) {
         opcodeCache = null;
      }

      ++flagCheckCount;
      return FlagHolder.flagSet;
   }

   public MapIndexes() {
   }

   static int[] indexes;
   static OpcodeCache opcodeCache;
}
