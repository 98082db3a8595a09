/**
 * Declares abstract hooks for preparing, region tests, hitbox and model creation and drawing into
 * another target, plus a static passability test on type and flag bits.
 */
abstract class RenderTarget {
   abstract void resetState(int mode);

   abstract CircleHitbox createHitbox(byte mode, DisplayTarget target);

   abstract boolean isReady(int mode);

   public static void clearArchive(int seed) {
      int guard = 6 / ((-seed + 37) / 32);
      opcodeCache = null;
   }

   abstract QueuedModel createModel(DisplayTarget target, byte mode);

   abstract void prepare(byte mode, DisplayTarget target);

   abstract boolean checkRegion(int x, int y, int z, DisplayTarget target);

   static final boolean isPassable(int type, int flags, byte check) {
      if(check != 84) {
         isPassable(-93, -31, (byte)84);
      }

      callCount++;
      // The test passes if flags has bit 16 set or either helper matches; the non-short-circuit |
      // always calls matchesMask. Otherwise type must clear mask 55 and pass checkCombinedFlags.
      if(((flags & 65536) != 0 | GridCollision.matchesMask(type, flags, true)) || GlResourceHandle.testBit8(type, flags, (byte)-56)) {
         return true;
      } else {
         return (type & 55) == 0 && InactivePipeline.checkCombinedFlags(-1, type, flags);
      }
   }

   abstract void drawTo(RenderTarget other, int offset, DisplayTarget target, int x, int y, int z, boolean flag);

   public RenderTarget() {
   }

   static int minimapIconsFileId = 0;
   static int callCount = 0;
   static OpcodeCache opcodeCache;
}
