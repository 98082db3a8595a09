/**
 * Keeps the prayer interface's look in step with the prayer-activity configs. When config 1395 or
 * 1582 changes, sync either clears the type-5 overlays under child 7 while quick-prayer setup is
 * open, or sets each overlay to sprite 155 or none from the live state. It then passes the layers
 * and their slot children to Bounds.markLoaded. Active state reads config 1582 as a plain bitmask
 * on the curse book, and config 1395 through NORMAL_SLOT_VALUES otherwise.
 */
final class PrayerVisualSync {
   private static final int INTERFACE_ID = 271;
   private static final int LIVE_OVERLAY_CHILD = 7;
   private static final int LIVE_BUTTON_CHILD = 8;
   private static final int LIVE_GRID_CHILD = 8;
   private static final int ACTIVE_OVERLAY_SPRITE = 155;
   static final int NORMAL_ACTIVE_CONFIG = 1395;
   static final int CURSE_ACTIVE_CONFIG = 1582;
   private static final int CURSE_BOOK_CONFIG = 1584;
   // config bit of each normal prayer slot
   private static final int[] NORMAL_SLOT_VALUES = new int[]{1, 2, 4, 262144, 524288, 8, 16, 32, 64, 128, 256, 1048576, 2097152, 512, 1024, 2048, 16777216, 4096, 8192, 16384, 4194304, 8388608, 32768, 65536, 131072, 33554432, 134217728, 67108864, 536870912, 268435456};

   private PrayerVisualSync() {
   }

   static void sync(int configId, int value) {
      if(configId == 1395 || configId == 1582) {
         if(client.isQuickPrayerSetupOpen()) {
            clearNativeLivePrayerOverlays();
            refreshPrayerLayer(7);
         } else {
            refreshLivePrayerGrid();
         }

      }
   }

   static String liveOptionText(InterfaceDefinition definition) {
      int prayerId = prayerId(definition);
      if(prayerId < 0) {
         return "Activate";
      } else {
         return isLivePrayerActive(prayerId)?"Deactivate":"Activate";
      }
   }

   /**
    * Draws a box only for an active live prayer that no native overlay already shows; it is
    * skipped during quick setup, for child 7 itself, or when a type-5 overlay exists for that
    * slot.
    */
   static void drawLivePrayerHighlight(InterfaceDefinition definition, int x, int y) {
      if(!client.isQuickPrayerSetupOpen()) {
         int prayerId = prayerId(definition);
         if(prayerId >= 0) {
            if(isLivePrayerActive(prayerId)) {
               if(ComponentDrawer.renderContext != null) {
                  if((definition.uid & '\uffff') == 7 || hasNativeOverlayComponent(prayerId)) {
                     return;
                  }

                  int width = definition.width;
                  int height = definition.height;
                  if(width > 0 && height > 0) {
                     // The box grows 2 pixels on every side: x 100, y 50 and a 30 by 30 component
                     // give a 34 by 34 box at 98, 48, passed to C and then to drawRect.
                     int left = x - 2;
                     int top = y - 2;
                     int boxWidth = width + 4;
                     int boxHeight = height + 4;
                     ComponentDrawer.renderContext.C(left, top, boxWidth, boxHeight, 1440129848, 1);
                     ComponentDrawer.renderContext.drawRect(left, top, boxWidth, boxHeight, 16177015, 0);
                  }
               }

            }
         }
      }
   }

   private static int prayerId(InterfaceDefinition definition) {
      if(definition != null && definition.uid >>> 16 == 271) {
         int childId = definition.uid & '\uffff';
         if(childId != 7 && childId != 8) {
            return -1;
         } else {
            // slotIndex is preferred; componentIndex is used only when slotIndex falls outside 0
            // to 29, and -1 results when both do.
            int slot = definition.slotIndex;
            if(slot < 0 || slot >= NORMAL_SLOT_VALUES.length) {
               slot = definition.componentIndex;
            }

            return slot >= 0 && slot < NORMAL_SLOT_VALUES.length?slot:-1;
         }
      } else {
         return -1;
      }
   }

   private static boolean isLivePrayerActive(int prayerId) {
      // On the curse book, prayer id n tests bit n of config 1582; otherwise the slot's entry in
      // NORMAL_SLOT_VALUES is tested against config 1395.
      return isCurseBook()?prayerId < 30 && (readConfig(1582) & 1 << prayerId) != 0:(readConfig(1395) & NORMAL_SLOT_VALUES[prayerId]) != 0;
   }

   private static boolean isCurseBook() {
      return (readConfig(1584) & 1) == 1;
   }

   private static int readConfig(int configId) {
      // Prefers the configValues array when the id is in range, falls back to varpCache, and reads
      // 0 when neither exists.
      return ConfigValueCache.configValues != null && configId >= 0 && configId < ConfigValueCache.configValues.length?ConfigValueCache.configValues[configId]:(SlotHolderG.varpCache != null?SlotHolderG.varpCache.getRaw(0, configId):0);
   }

   private static void refreshLivePrayerGrid() {
      applyNativeLivePrayerOverlays();
      refreshPrayerLayer(7);
      refreshPrayerLayer(8);
   }

   private static void applyNativeLivePrayerOverlays() {
      for(int slot = 0; slot < NORMAL_SLOT_VALUES.length; ++slot) {
         // 17760263 is interface 271 shifted left 16 plus child 7, the overlay layer; only
         // children of type 5 are touched.
         InterfaceDefinition definition = MatrixTransform.getChildDefinition(17760263, -1, slot);
         if(definition != null && definition.type == 5) {
            boolean active = isLivePrayerActive(slot);
            int sprite = active?155:-1;
            // Bounds.markLoaded is called only when the sprite actually changes.
            if(definition.overlaySprite != sprite) {
               definition.overlaySprite = active?155:-1;
               Bounds.markLoaded(definition, 0);
            }
         }
      }

   }

   private static void clearNativeLivePrayerOverlays() {
      for(int slot = 0; slot < NORMAL_SLOT_VALUES.length; ++slot) {
         InterfaceDefinition definition = MatrixTransform.getChildDefinition(17760263, -1, slot);
         if(definition != null && definition.type == 5 && definition.overlaySprite != -1) {
            definition.overlaySprite = -1;
            Bounds.markLoaded(definition, 0);
         }
      }

   }

   private static boolean hasNativeOverlayComponent(int prayerId) {
      InterfaceDefinition definition = MatrixTransform.getChildDefinition(17760263, -1, prayerId);
      return definition != null && definition.type == 5;
   }

   private static void refreshPrayerLayer(int childId) {
      // The layer itself is passed to Bounds.markLoaded first, followed by each of its 30 slot
      // children that exists.
      InterfaceDefinition layer = InterfaceLoader.getInterfaceDefinition(17760256 | childId, (byte)71);
      if(layer != null) {
         Bounds.markLoaded(layer, 0);
      }

      for(int slot = 0; slot < NORMAL_SLOT_VALUES.length; ++slot) {
         InterfaceDefinition child = MatrixTransform.getChildDefinition(17760256 | childId, -1, slot);
         if(child != null) {
            Bounds.markLoaded(child, 0);
         }
      }

   }
}
