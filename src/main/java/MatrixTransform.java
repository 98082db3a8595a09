/**
 * AffineTransform whose transform scales two coordinate inputs by eight matrix entries and passes
 * the eight products, with the base scale, to GradientEffect.drawClippedPolygon. The entries are
 * fixed-point values with 4096 as one: each product is shifted right by 12 bits. The constructor
 * fixes originX at -1. A static helper resolves an interface definition or one of its child
 * components.
 */
final class MatrixTransform extends AffineTransform {
   private int matrixA;
   private int matrixF;
   private int matrixH;
   private int matrixB;
   private int matrixC;
   private int matrixE;
   private int matrixD;
   private int matrixG;
   static int setRow1Count;
   static int transformCount;
   static ActiveToken activeToken = new ActiveToken();
   static int setRow0Count;
   static int getComponentCount;
   static int unusedCounter;

   public static void releaseStatics(int i) {
      if(i != -8917) {
         getChildDefinition(-37, 61, 92);
      }

      activeToken = null;
   }

   @Override
   final void setMatrixRow0(int i, byte b, int j) {
      setRow0Count++;
      if(b != -20) {
         this.matrixF = -84;
      }

   }

   @Override
   final void setMatrixRow1(int i, int b, int j) {
      setRow1Count++;
      if(b >= -112) {
         this.matrixA = -50;
      }

   }

   MatrixTransform(int matrixG, int matrixC, int matrixF, int matrixH, int matrixA,
         int matrixB, int matrixD, int matrixE, int baseScale, int originY) {
      // originX is always -1 for this subclass; only the scale and originY come from the caller.
      super(-1, baseScale, originY);
      this.matrixD = matrixD;
      this.matrixF = matrixF;
      this.matrixG = matrixG;
      this.matrixA = matrixA;
      this.matrixC = matrixC;
      this.matrixE = matrixE;
      this.matrixB = matrixB;
      this.matrixH = matrixH;
   }

   static final InterfaceDefinition getChildDefinition(int interfaceId,
         int check, int childId) {
      getComponentCount++;
      InterfaceDefinition def;
      def = InterfaceLoader.getInterfaceDefinition(interfaceId, (byte) 71);
      // When childId equals check, the whole interface definition is returned instead of a child.
      if(childId == check) {
         return def;
      }

      if(def == null) {
         return null;
      } else if(def.components != null && childId < def.components.length) {
         return def.components[childId];
      }

      return null;
   }

   @Override
   final void transform(int x, int z, int y) {
      transformCount++;
      // Fixed-point multiply: y = 100 with matrixG = 2048 gives 100 * 2048 >> 12 = 50. The
      // products are truncated toward negative infinity by the shift.
      int scaledG = y * this.matrixG >> 12;
      if(x < 16) {
            setMatrixRow0(-63, (byte) -70, 65);
      }

      // Entries C, H, B and E scale the second argument, named z; entries G, F, A and D scale the
      // third.
      int scaledC = this.matrixC * z >> 12;
      int scaledF = y * this.matrixF >> 12;
      int scaledH = this.matrixH * z >> 12;
      int scaledA = y * this.matrixA >> 12;
      int scaledB = z * this.matrixB >> 12;
      int scaledD = y * this.matrixD >> 12;
      int scaledE = this.matrixE * z >> 12;
      GradientEffect.drawClippedPolygon((byte) -37, scaledG, scaledC, scaledB, this.baseScale, scaledF, scaledA, scaledD, scaledH, scaledE);
   }
}
