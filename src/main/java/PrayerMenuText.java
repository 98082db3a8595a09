/**
 * Gives the first menu option's text for interface 271: child 8 asks PrayerVisualSync for Activate
 * or Deactivate, child 42 gets Select, and any other component or option gets null.
 */
final class PrayerMenuText {
   private static final int INTERFACE_ID = 271;
   private static final int LIVE_GRID_CHILD = 8;
   private static final int QUICK_GRID_CHILD = 42;
   private static final int PRIMARY_OPTION = 0;

   static String optionText(InterfaceDefinition definition, int option) {
      if(definition == null || option != 0) {
         return null;
      } else {
         int uid = definition.uid;
         if(uid >>> 16 != 271) {
            return null;
         } else {
            int childId = uid & '\uffff';
            return childId == 8?PrayerVisualSync.liveOptionText(definition):(childId == 42?"Select":null);
         }
      }
   }
}
