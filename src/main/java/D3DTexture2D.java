/*
 * Wraps a 2D device texture that is created empty, or filled from int RGBA pixels or from byte
 * data in a given format, and can later be updated in sub-rectangles by uploadPixels or
 * uploadBytes. Width and height are stored as allocated, rounded by IntMath.nextPowerOfTwo when
 * the renderer lacks non-power-of-two support, and normalizeU and normalizeV divide by these
 * stored sizes. Every upload locks a rectangle through the renderer's shared pixelBuffer, writes
 * it in one call or row by row depending on the row pitch, then unlocks. Several methods take a
 * constant key and alter state when it does not match.
 */
import jagdx.IDirect3DBaseTexture;
import jagdx.IDirect3DTexture;
import jagdx.PixelBuffer;
import jagdx.te;

final class D3DTexture2D extends BaseTexture implements PlanarTexture {

   private int height;
   /**
    * Stored by setWrap together with flagB.
    */
   boolean flagA;
   private int width;
   boolean flagB;
   private IDirect3DTexture texture;


   @Override
   public final void bind(int event) {
      // The renderer receives event - 9900, which is 1 for event 9901.
      this.renderer.applySamplerState(this, event - 9900);
      if(event != 9901) {
         this.height = 105;
      }

   }

   D3DTexture2D(DirectXToolkit renderer, PixelFormat format, BlendMode blendMode, int width, int height) {
      super(renderer, format, blendMode, false, width * height);
      // This constructor only allocates; no pixels are uploaded.
      if(this.renderer.supportsNonPowerOfTwo) {
         this.width = width;
         this.height = height;
      } else {
         this.width = IntMath.nextPowerOfTwo((byte) -128, width);
         this.height = IntMath.nextPowerOfTwo((byte) -125, height);
      }

      // The device format comes from DirectXToolkit.mapFormat applied to the blend mode and pixel
      // format.
      this.texture = this.renderer.device.a(this.width, this.height, 1, 0, DirectXToolkit.mapFormat(this.blendMode, this.format, 16), 1);
   }

   @Override
   public final int getWidth(int key) {
      // Any key other than 1994 drops the texture reference before the width is returned.
      if(key != 1994) {
         this.texture = null;
      }

      return this.width;
   }

   @Override
   final IDirect3DBaseTexture getNativeTexture(int threshold) {
      if(threshold >= -60) {
         this.width = 43;
      }

      return this.texture;
   }

   @Override
   public final int getHeight(int key) {
      if(key != 8281) {
         this.flagB = false;
      }

      return this.height;
   }

   D3DTexture2D(DirectXToolkit renderer, int width, int height, boolean renderTarget, int[] pixels, int offset, int stride) {
      // Mipmapped only when renderTarget is set and the renderer supports mipmaps, while the
      // creation branch below checks renderTarget alone.
      super(renderer, PixelFormat.RGBA, BlendMode.blendB1, renderTarget && renderer.supportsMipmaps, height * width);
      if(this.renderer.supportsNonPowerOfTwo) {
         this.height = height;
         this.width = width;
      } else {
         this.width = IntMath.nextPowerOfTwo((byte) -118, width);
         this.height = IntMath.nextPowerOfTwo((byte) -123, height);
      }

      if(renderTarget) {
         this.texture = this.renderer.device.a(this.width, this.height, 0, 1024, 21, 1);
      } else {
         this.texture = this.renderer.device.a(this.width, this.height, 1, 0, 21, 1);
      }

      PixelBuffer pixelBuffer = this.renderer.pixelBuffer;
      // The lock uses the caller's width and height, not the rounded sizes, so only that corner of
      // a padded texture is written; nothing is written when te.a returns false.
      if(te.a(2005530599, this.texture.LockRect(0, 0, 0, width, height, 0, pixelBuffer))) {
         // A stride of 0 means the source rows are packed at width pixels.
         if(stride == 0) {
            stride = width;
         }

         int rowPitch = pixelBuffer.getRowPitch();
         // Width 100, stride 0 and pitch 400 give one call of 100*height pixels; a pitch of 512
         // instead gives one call per row, at source y*100+offset and destination y*512.
         if(rowPitch == 4 * width && width == stride) {
            pixelBuffer.a(pixels, offset, 0, height * width);
         } else {
            for(int y = 0; height > y; ++y) {
               pixelBuffer.a(pixels, y * stride + offset, y * rowPitch, width);
            }
         }

         this.texture.UnlockRect(0);
      }

   }

   @Override
   public final boolean isNormalized(int key) {
      // Always returns true; a key other than 30117 also drops the texture reference.
      if(key != 30117) {
         this.texture = null;
      }

      return true;
   }

   D3DTexture2D(DirectXToolkit renderer, PixelFormat format, int width, int height, boolean renderTarget, byte[] data, int offset, int stride) {
      super(renderer, format, BlendMode.blendB1, renderTarget && renderer.supportsMipmaps, width * height);
      if(!this.renderer.supportsNonPowerOfTwo) {
         this.width = IntMath.nextPowerOfTwo((byte) -119, width);
         this.height = IntMath.nextPowerOfTwo((byte) -114, height);
      } else {
         this.width = width;
         this.height = height;
      }

      if(renderTarget) {
         this.texture = this.renderer.device.a(this.width, this.height, 0, 1024, DirectXToolkit.mapFormat(BlendMode.blendB1, this.format, 16), 1);
      } else {
         this.texture = this.renderer.device.a(this.width, this.height, 1, 0, DirectXToolkit.mapFormat(BlendMode.blendB1, this.format, 16), 1);
      }

      PixelBuffer pixelBuffer = this.renderer.pixelBuffer;
      if(te.a(2005530599, this.texture.LockRect(0, 0, 0, width, height, 0, pixelBuffer))) {
         if(stride == 0) {
            stride = width;
         }

         // Byte sizes scale by format.channelCount: width 10, stride 16 and one channel give
         // rowBytes 10 and strideBytes 16, so the rows are written one by one.
         int rowBytes = width * this.format.channelCount;
         int strideBytes = stride * this.format.channelCount;
         int rowPitch = pixelBuffer.getRowPitch();
         if(rowPitch == rowBytes && rowBytes == strideBytes) {
            pixelBuffer.a(data, offset, 0, rowBytes * height);
         } else {
            for(int row = 0; height > row; ++row) {
               // offset - -x equals offset + x, so row r starts r*strideBytes into the source and
               // r*rowPitch into the locked buffer.
               pixelBuffer.a(data, offset - -(row * strideBytes), row * rowPitch, rowBytes);
            }
         }

         this.texture.UnlockRect(0);
      }

   }

   @Override
   public final float normalizeU(int key, float value) {
      if(key != 31688) {
         this.texture = null;
      }

      // Divides by the stored, possibly rounded width: 64 on a texture 128 wide gives 0.5.
      return value / (float)this.width;
   }

   @Override
   public final void setWrap(boolean flagA, byte b, boolean flagB) {
      if(b != -68) {
         this.texture = null;
      }

      // Both flags are stored as given; a b other than -68 also drops the texture reference.
      this.flagB = flagB;
      this.flagA = flagA;
   }

   @Override
   public final float normalizeV(float value, int key) {
      if(key != -17968) {
         this.getWidth(-102);
      }

      // Like normalizeU, this uses the stored height; a key other than -17968 also calls
      // getWidth(-102).
      return value / (float)this.height;
   }

   @Override
   public final void uploadPixels(int offset, int key, int stride, int top, int[] pixels, int height, int left, int width) {
      // Only an RGBA texture with blendB1 is accepted; anything else throws RuntimeException
      // before any lock.
      if(this.format == PixelFormat.RGBA && BlendMode.blendB1 == this.blendMode) {
         if(key != 27729) {
            this.getNativeTexture(95);
         }

         PixelBuffer pixelBuffer = this.renderer.pixelBuffer;
         if(te.a(2005530599, this.texture.LockRect(0, left, top, width, height, 0, pixelBuffer))) {
            int rowPitch = pixelBuffer.getRowPitch();
            // Unlike the constructors, stride is used as given and 0 is not replaced by width.
            if(4 * width == rowPitch && stride == width) {
               pixelBuffer.a(pixels, offset, 0, height * width);
            } else {
               for(int row = 0; row < height; ++row) {
                  pixelBuffer.a(pixels, offset + row * stride, row * rowPitch, width);
               }
            }

            this.texture.UnlockRect(0);
         }
      } else {
         throw new RuntimeException();
      }
   }

   @Override
   public final void setFilter(FilterMode filter, byte b) {
      int check = -31 / ((b - 2) / 53);
      super.setFilter(filter, (byte) -86);
   }

   @Override
   public final void uploadBytes(PixelFormat pixelFormat, int height, byte key, byte[] data, int left, int top, int width, int stride, int offset) {
      // The data's format must equal the texture's own format, or RuntimeException is thrown.
      if(this.format == pixelFormat && BlendMode.blendB1 == this.blendMode) {
         if(key != -99) {
            this.getNativeTexture(-27);
         }

         PixelBuffer pixelBuffer = this.renderer.pixelBuffer;
         if(te.a(2005530599, this.texture.LockRect(0, left, top, width, height, 0, pixelBuffer))) {
            int rowBytes = width * this.format.channelCount;
            int strideBytes = stride * this.format.channelCount;
            int rowPitch = pixelBuffer.getRowPitch();
            // One call only when device rows, source rows and rowBytes all match; otherwise one
            // call per row.
            if(rowPitch == rowBytes && strideBytes == rowBytes) {
               pixelBuffer.a(data, offset, 0, rowBytes * height);
            } else {
               for(int row = 0; row < height; ++row) {
                  pixelBuffer.a(data, offset + row * strideBytes, rowPitch * row, rowBytes);
               }
            }

            this.texture.UnlockRect(0);
         }
      } else {
         throw new RuntimeException();
      }
   }
}
