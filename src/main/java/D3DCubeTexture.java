/*
 * Builds a six-face cube texture on the renderer's device and fills each face from an int array
 * while the face is locked through the renderer's shared pixelBuffer. The mipmap flag chooses
 * which creation arguments are used; bind hands the texture to the renderer and getNativeTexture
 * returns the device object.
 */
import jagdx.IDirect3DBaseTexture;
import jagdx.IDirect3DCubeTexture;
import jagdx.PixelBuffer;
import jagdx.te;

final class D3DCubeTexture extends BaseTexture implements CubeTextureHandle {

   private IDirect3DCubeTexture cubeTexture;
   private int size;


   @Override
   final IDirect3DBaseTexture getNativeTexture(int threshold) {
      // A threshold above -60 clears the stored cube texture first, so this and every later call
      // return null.
      if(threshold > -60) {
         this.cubeTexture = null;
      }

      return this.cubeTexture;
   }

   @Override
   public final void setFilter(FilterMode filter, byte b) {
      super.setFilter(filter, (byte) -105);
      // This check runs after the filter is stored, so a b from -50 to 54 throws
      // ArithmeticException with the new filter already set.
      int check = 23 % ((2 - b) / 53);
   }

   @Override
   public final void bind(int event) {
      // Only event 9901 binds; every other value does nothing.
      if(event == 9901) {
         this.renderer.bindTexture((BaseTexture) this, 7);
      }

   }

   D3DCubeTexture(DirectXToolkit renderer, int size, boolean renderTarget, int[][] faces) {
      // The mipmap flag is renderTarget combined with renderer.supportsCubeMaps.
      super(renderer, PixelFormat.RGBA, BlendMode.blendB1, renderTarget && renderer.supportsCubeMaps, size * (size * 6));
      this.size = size;
      if(!this.mipmapped) {
         this.cubeTexture = this.renderer.device.a(this.size, 1, 0, 21, 1);
      } else {
         this.cubeTexture = this.renderer.device.a(this.size, 0, 1024, 21, 1);
      }

      PixelBuffer pixelBuffer = this.renderer.pixelBuffer;

      for(int face = 0; 6 > face; ++face) {
         // A face is written only when te.a returns true for its LockRect result; otherwise it is
         // skipped.
         if(te.a(2005530599, this.cubeTexture.LockRect(face, 0, 0, 0, this.size, this.size, 0, pixelBuffer))) {
            int rowPitch = pixelBuffer.getRowPitch();
            // An int pixel spans 4 bytes, so a pitch of 4*size (256 for size 64) means one call
            // covers size*size pixels; any other pitch gets one call per row, with source start
            // size*row and destination start row*rowPitch.
            if(4 * this.size == rowPitch) {
               pixelBuffer.a(faces[face], 0, 0, this.size * this.size);
            } else {
               for(int row = 0; row < this.size; ++row) {
                  pixelBuffer.a(faces[face], this.size * row, row * rowPitch, this.size);
               }
            }

            this.cubeTexture.UnlockRect(face, 0);
         }
      }

   }
}
