final class SceneStateReset {
	static AsyncRequest pendingRequest;
   // the loading-screen elements of the current quality level
   static Renderable[] configEntries;
   static LoadingTask[] loadTasks; // finished one by one, in order, by LocRouteDef.updateLoadingState
   static Refreshable[] refreshables; // told when the settings change (SettingsStore.notifyListeners)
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
