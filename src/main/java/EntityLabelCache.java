/*
 * Combines a bounded node cache with static helpers for placing a text label on a rotated, zoomed
 * map and for setting music playback state. The cache pairs a HashTable for lookup with a
 * LinkedRing that keeps order of use. getEntry moves a hit to the ring's end, and once the
 * free-slot count reaches zero, putEntry evicts from the ring's front.
 */
import java.awt.Rectangle;

final class EntityLabelCache {
   static FrameCounter frameCounter;
   private CacheableNode current = new CacheableNode();
   static int renderCalls;
   static TextRenderer textRenderer;
   static int releaseCalls;
   static int setCalls;
   static Rectangle[] rectangles = new Rectangle[100];
   static {
      // Every click rectangle slot exists from the start; the interface drawing only sets its bounds.
      for(int i = 0; i < rectangles.length; ++i) rectangles[i] = new Rectangle();
   }
   private int initialCapacity;
   static int clearCalls;
   private LinkedRing ring = new LinkedRing();
   private int pendingRemovals;
   private HashTable table;
   static int getCalls;

   static final void drawLabel(byte flags, int dx, TextRenderer renderer, InterfaceDefinition definition, int colour, CameraMap map, String s, int baseY, int yOffset, CacheBase cache, int lift, int baseX) {
      ++renderCalls;
      int angle;
      if(CameraState.frameCounter != 4) {
         // Both branches mask the yaw to 14 bits, 0 to 16383, which is the range that indexes the
         // sine and cosine tables; outside mode 4 the angle offset is added first.
         angle = (int)CameraYaw.yaw - -AngleConstants.angleOffset & 16383;
      } else {
         angle = 16383 & (int)CameraYaw.yaw;
      }

      int radius = 10 + Math.max(definition.width / 2, definition.height / 2);
      // Skips labels whose offset (dx, lift) lies outside a circle of radius 10 plus the larger
      // half-extent. For example, a 100 by 60 definition gives radius 60, and dx 30 with lift 40
      // passes because 2500 ≤ 3600.
      if(dx * dx - -(lift * lift) <= radius * radius) {
         int sin = TrigTables.sine[angle];
         if(flags <= -76) {
            int cos = TrigTables.cosine[angle];
            if(CameraState.frameCounter != 4) {
               // Outside mode 4 the rotated offset shrinks by 256 / (256 + zoom), so a zoom of 256
               // halves the label's distance from the centre.
               sin = sin * 256 / (256 + MinimapZoom.zoom);
               cos = cos * 256 / (MinimapZoom.zoom + 256);
            }

            int rx = (dx * cos + sin * lift) >> 14;
            int ry = (cos * lift + -(dx * sin)) >> 14;
            int textWidth = map.measureWidth(100, s, null, 0);
            int textHeight = map.measureHeight((byte)-45, 100, 0, null, s);
            int left = rx - textWidth / 2;
            // Draws only when the text's left edge stays within plus or minus the definition's
            // width and ry within plus or minus its height; the text is placed relative to the
            // definition's centre.
            if(left >= -definition.width && left <= definition.width && -definition.height <= ry && definition.height >= ry) {
               renderer.drawWrappedTextAligned(null, 0, 50, textWidth, s, (byte)114, baseX, 1, baseY, cache, null, definition.width / 2 + (baseX + left), 0, 0, colour, definition.height / 2 + (baseY - (ry - -yOffset)) + -textHeight);
            }

         }
      }
   }

   public static void clearStatics(byte b) {
      if(b <= 87) {
         EntityLabelCache.frameCounter = null;
      }

      EntityLabelCache.rectangles = null;
      EntityLabelCache.textRenderer = null;
      EntityLabelCache.frameCounter = null;
   }

   final void clearEntries(byte b) {
      this.ring.clear(-14886);
      ++EntityLabelCache.clearCalls;
      this.table.clear(b ^ -11);
      if(b == 10) {
         this.current = new CacheableNode();
         // Resetting the free-slot count lets the cache take a full capacity of new entries before
         // it evicts again.
         this.pendingRemovals = this.initialCapacity;
      }
   }

   final CacheableNode getEntry(int i, long key) {
      ++EntityLabelCache.getCalls;
      int guard = -108 % ((i - -78) / 43);
      CacheableNode sub = (CacheableNode)this.table.get(48, key);
      if(sub != null) {
         this.ring.addLast(-82, sub);
      }

      return sub;
   }

   final void putEntry(long key, CacheableNode sub, byte b) {
      ++EntityLabelCache.setCalls;
      if(b == 111) {
         if(this.pendingRemovals == 0) {
            // With no free slots left, the oldest ring node has both unlink methods called on it;
            // if that node is the one held in current, the next oldest is removed as well.
            CacheableNode evicted = this.ring.pollFirst(0);
            evicted.unlink(30604);
            evicted.unlinkCacheable(-29226);
            if(this.current == evicted) {
               CacheableNode next = this.ring.pollFirst(0);
               next.unlink(30604);
               next.unlinkCacheable(b - 29337);
            }
         } else {
            --this.pendingRemovals;
         }

         this.table.put(key, '\u006f', sub);
         this.ring.addLast(-82, sub);
      }

   }

   static final void setViewport(boolean flag, int mode, int check, OpcodeCache cache, int level, int scale, int offset) {
      ViewportLevel.level = level;
      MusicSource.archive = cache;
      ++EntityLabelCache.releaseCalls;
      AudioPreferences.musicVolume = scale;
      ImageCache.clearCount = 1;
      MusicRequest.groupId = mode;
      OpcodeCache.loopMusic = flag;
      if(check == 16383) {
         // Only the check value 16383 lets offset become the music file id.
         ClientVars.musicFileId = offset;
      }

   }

   EntityLabelCache(int capacity) {
      this.pendingRemovals = capacity;
      this.initialCapacity = capacity;

      int i;
      // Picks the largest power of two whose double still reaches capacity: 64 gives 32, 100 gives
      // 64, and 1 or less gives 1.
      for(i = 1; i + i < capacity; i += i) {
         ;
      }

      this.table = new HashTable(i);
   }
}
