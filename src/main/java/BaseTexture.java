/*
 * Base state for the Direct3D texture wrappers: the renderer, pixel format, blend mode, mipmap
 * flag and a filter mode that starts at LINEAR. Each subclass creates its own device texture and
 * returns it from getNativeTexture.
 */
import jagdx.IDirect3DBaseTexture;

abstract class BaseTexture {

   DirectXToolkit renderer;
   FilterMode filterMode;
   PixelFormat format;
   boolean mipmapped;
   BlendMode blendMode;


   abstract IDirect3DBaseTexture getNativeTexture(int key);

   void setFilter(FilterMode filter, byte b) {
      // (b - 2) / 53 is zero for b from -50 to 54, so those values throw ArithmeticException
      // before the filter is stored; the subclasses pass -105, -86 or 104.
      int check = -113 / ((b - 2) / 53);
      this.filterMode = filter;
   }

   BaseTexture(DirectXToolkit renderer, PixelFormat format, BlendMode blendMode, boolean renderTarget, int size) {
      this.filterMode = FilterMode.LINEAR;
      this.format = format;
      this.blendMode = blendMode;
      this.renderer = renderer;
      this.mipmapped = renderTarget;
   }
}
