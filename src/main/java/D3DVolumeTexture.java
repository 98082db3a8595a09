/*
 * Creates a width*height*depth 3D texture on the device and fills it from a tightly packed byte
 * array through the renderer's shared pixelBuffer, without size rounding or mipmaps. bind passes
 * it to renderer.bindVolumeTexture, and getNativeTexture returns the device object.
 */
import jagdx.IDirect3DBaseTexture;
import jagdx.IDirect3DVolumeTexture;
import jagdx.PixelBuffer;
import jagdx.te;

final class D3DVolumeTexture extends BaseTexture implements VolumeTextureHandle {

   private int width;
   private IDirect3DVolumeTexture volumeTexture;
   private int depth;
   private int height;


   @Override
   public final void bind(int event) {
      this.renderer.bindVolumeTexture(-63, this);
      // After binding, an event other than 9901 drops the texture reference.
      if(event != 9901) {
         this.volumeTexture = null;
      }

   }

   @Override
   final IDirect3DBaseTexture getNativeTexture(int threshold) {
      // A threshold above -60 returns null without clearing the field.
      return threshold > -60?null:this.volumeTexture;
   }

   @Override
   public final void setFilter(FilterMode filter, byte b) {
      super.setFilter(filter, (byte) 104);
      // The filter is stored before this check, so a b from -50 to 54 throws with the new filter
      // already set.
      int check = 83 % ((2 - b) / 53);
   }

   D3DVolumeTexture(DirectXToolkit renderer, PixelFormat format, int width, int height, int depth, byte[] data) {
      super(renderer, format, BlendMode.blendB1, false, depth * (height * width));
      this.depth = depth;
      this.height = height;
      this.width = width;
      this.volumeTexture = this.renderer.device.a(width, height, depth, 1, 0, DirectXToolkit.mapFormat(this.blendMode, format, 16), 1);
      PixelBuffer pixelBuffer = this.renderer.pixelBuffer;
      if(te.a(2005530599, this.volumeTexture.LockBox(0, 0, 0, 0, width, height, depth, 0, pixelBuffer))) {
         // The source is packed from offset 0: 16x16x4 with 4 channels gives rowBytes 64 and
         // sliceBytes 1024.
         int rowBytes = this.width * this.format.channelCount;
         int sliceBytes = rowBytes * this.height;
         int slicePitch = pixelBuffer.getSlicePitch();
         // A matching slice pitch allows a single call for the whole volume, 4096 bytes in that
         // example.
         if(slicePitch == sliceBytes) {
            pixelBuffer.a(data, 0, 0, this.depth * rowBytes * this.height);
         } else {
            int rowPitch = pixelBuffer.getRowPitch();
            // Only the slices are padded here, so there is one call per slice, from source
            // z*sliceBytes to destination z*slicePitch.
            if(rowBytes == rowPitch) {
               for(int z = 0; z < this.depth; ++z) {
                  pixelBuffer.a(data, z * sliceBytes, z * slicePitch, sliceBytes);
               }
            } else {
               // The rows are padded too, so there is one call per row, from source z*sliceBytes +
               // y*rowBytes to destination z*slicePitch + y*rowPitch.
               for(int z = 0; this.depth > z; ++z) {
                  for(int y = 0; y < this.height; ++y) {
                     pixelBuffer.a(data, z * sliceBytes - -(rowBytes * y), y * rowPitch + slicePitch * z, rowBytes);
                  }
               }
            }
         }

         this.volumeTexture.UnlockBox(0);
      }

   }
}
