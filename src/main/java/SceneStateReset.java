final class SceneStateReset {
   static SceneComponent[] interfaces;
   static AsyncRequest request;
   static int resetCount = 0;

   /**
    * Interface references are always dropped; the pending request is kept only when keepRequest is
    * true.
    */
   public static void clearScene(boolean keepRequest) {
      interfaces = null;
      if(!keepRequest) {
         request = null;
      }

   }
}
