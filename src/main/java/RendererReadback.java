/**
 * Edge and bottom-measured Y helpers; glReadY and glCopyBottomY agree, so surface height 600, y
 * 100 and height 50 give 450.
 */
final class RendererReadback {
   private RendererReadback() {
   }

   static int right(int x, int width) {
      return x + width;
   }

   static int bottom(int y, int height) {
      return y + height;
   }

   static int glReadY(int surfaceHeight, int y, int height) {
      return surfaceHeight - y - height;
   }

   static int glCopyBottomY(int surfaceHeight, int y, int height) {
      return surfaceHeight - (y + height);
   }
}
