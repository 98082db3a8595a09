/**
 * Keeps static chat and region-loading state: it forwards chat messages, maps a level difference
 * to a colour tag, and loads packed region data into a MapRegion using the static region ids and
 * base coordinates, which must be set before loading.
 */
final class ChatState2 {
   static int colorCallCount = 0;
   static int retryCount = 0;
   static IncomingPacket incomingOpcode = new IncomingPacket(19, 0);
   static int loadRegionCount = 0;
   static int chatCallCount = 0;

   static final void refreshChat() {
      ViewUpdater.apply(1, SceneLimits.limit);
   }

   public static void clearChatPacket(int check) {
      incomingOpcode = null;
      if(check != 0) {
         refreshChat();
      }
   }

   static final void addChatMessage(int type, int check, String message) {
      ++chatCallCount;
      DebugFlag.launchUrl("", type, "", message, 0, -64, "");
      if(check != 19074) {
         chatMode = -74;
      }

   }

   /**
    * Works in bands of three on otherLevel minus ownLevel: below -9, -9 to -7, -6 to -4, -3 to -1,
    * zero, then mirrored up to above 9. Seeds from -23 to 47 make (12 - seed) / 36 zero, so the
    * modulo throws ArithmeticException.
    */
   static final String getDiffColor(int ownLevel, byte seed, int otherLevel) {
      int guard = -106 % ((-seed + 12) / 36);
      ++colorCallCount;
      int difference = otherLevel - ownLevel;
      // Example: ownLevel 45 and otherLevel 50 give 5, which fails the tests for above 9 and above
      // 6 and first passes the test for above 3, returning the 80ff00 tag.
      return difference < -9?"<col=ff0000>":(difference < -6?"<col=ff3000>":(difference < -3?"<col=ff7000>":(difference < 0?"<col=ffb000>":(difference > 9?"<col=00ff00>":(difference > 6?"<col=40ff00>":(difference > 3?"<col=80ff00>":(difference > 0?"<col=c0ff00>":"<col=ffff00>")))))));
   }

   static final void loadRegions(byte[][] regionData, boolean skipEmpty, MapRegion region) {
      ++loadRegionCount;
      int[] environment = new int[]{-1, 0, 0, 0, 0};
      int count = regionData.length;

      int regionX;
      int regionY;
      int offsetX;
      int offsetY;
      for(int index = 0; index < count; ++index) {
         byte[] data = regionData[index];
         if(data != null) {
            StreamBuffer buffer = new StreamBuffer(data);
            // Each region id packs the region x above the low 8 bits and the region y in the low 8
            // bits.
            regionX = VarpCache.regionIds[index] >> 8;
            regionY = VarpCache.regionIds[index] & 255;
            // Example: region x 50 with baseX 3136 gives an offset of 50 * 64 - 3136 = 64.
            offsetX = -MapBaseX.baseX + regionX * 64;
            offsetY = -MapBaseY.baseY + regionY * 64;
            LocalPlayerSync.clearCaches(-123);
            region.applyTileData(buffer, offsetY, MapBaseY.baseY, -100, offsetX, NoiseRenderer.heightClipDatas, MapBaseX.baseX);
            region.loadEnvironment(offsetY, ComponentDrawer.renderContext, buffer, environment, -110, offsetX);
            // The environment array persists across iterations and starts with -1 in slot 0. An
            // environment is installed only for the region whose coordinates equal the focus
            // divided by 8, and only if loading left slot 0 other than -1.
            if(!region.skipEnvironment && regionX == SceneFocus.focusX / 8 && regionY == KeyStream.focusY / 8 && environment[0] != -1) {
               EnvironmentState.currentEnvironment = new SceneEnvironment(-27611, environment[2], environment[0], TileBoundsHolder.tileBounds, environment[1], environment[3]);
               LinkedRing.spareCounter1 = environment[4];
            }
         }
      }

      // Regions with null data get their 64 by 64 block of heights reset, and only while focusY is
      // below 800.
      if(!skipEmpty) {
         for(int index = 0; index < count; ++index) {
            regionX = -MapBaseX.baseX + (VarpCache.regionIds[index] >> 8) * 64;
            regionY = -MapBaseY.baseY + 64 * (VarpCache.regionIds[index] & 255);
            if(regionData[index] == null && KeyStream.focusY < 800) {
               LocalPlayerSync.clearCaches(-73);
               region.resetHeightRegion(regionY, 8297, regionX, 64, 64);
            }
         }
      }

   }

   static boolean chatFlag = false;
   static int chatMode = 0;
}
