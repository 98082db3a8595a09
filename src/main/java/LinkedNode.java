/**
 * Node of a doubly linked list that counts as linked while previous is non-null; unlink joins the
 * two neighbours and clears both references. Static helpers pick an interface's display name and
 * drop the shared cache table and buffer pool.
 */
class LinkedNode {

   static int linkCheckCount;
   static int displayNameCount;
   long uid;
   static int unlinkCount;
   static KeyedCache cacheTable = new KeyedCache(64);
   LinkedNode previous;
   LinkedNode next;
   static int sendCoordLocalY;
   static BufferPool bufferPool = new BufferPool();
   /** Per-plane min x of the occlusion clip (with ClipLimits.clipMaxX); top edge of the drag area. */
   static int[] clipMinX;
   static int lastSampleIndex;


   final boolean isLinked(int check) {
      linkCheckCount++;
      if(check != 64) {
         getDisplayName((InterfaceDefinition)null, 71);
      }

      return this.previous == null?false:true;
   }

   final void unlink(int check) {
      unlinkCount++;
      // A node with no previous link is already detached, so unlinking it again does nothing; a
      // linked node must also have a non-null next.
      if(this.previous != null) {
         this.previous.next = this.next;
         this.next.previous = this.previous;
         this.next = null;
         this.previous = null;
         if(check != 30604) {
            this.unlink(-84);
         }
      }

   }

   public static void releaseCaches(byte check) {
      bufferPool = null;
      int guard = -81 % ((-7 - check) / 45);
      cacheTable = null;
   }

   /**
    * Returns null when the component's use mask is 0, otherwise a non-blank actionName, otherwise
    * "Hidden-use" only while hidden options are shown.
    */
   static final String getDisplayName(InterfaceDefinition interfaceDef, int check) {
      displayNameCount++;
      if(client.getComponentSettings(interfaceDef).getUseMask(false) == 0) {
         return null;
      } else if(interfaceDef.actionName != null && interfaceDef.actionName.trim().length() != 0) {
         if(check != 64) {
            sendCoordLocalY = -40;
         }

         return interfaceDef.actionName;
      } else {
         return CursorRegistry.showHiddenOptions?"Hidden-use":null;
      }
   }

   public LinkedNode() {}

}
