import jagdx.IDirect3DBaseTexture;

abstract class BaseTexture {

   D3DRenderer renderer;
   FilterMode filter;
   PixelFormat format;
   boolean renderTarget;
   BlendMode blendMode;


   abstract IDirect3DBaseTexture getNativeTexture(int key);

   void setFilter(FilterMode filter, byte b) {
      // b must be at most -51 or at least 55, or the divisor is zero and this throws
      // ArithmeticException.
      int check = -113 / ((b - 2) / 53);
      this.filter = filter;
   }

   BaseTexture(D3DRenderer renderer, PixelFormat format, BlendMode blendMode, boolean renderTarget, int size) {
      this.filter = InputStreamWrapper.defaultFilterMode;
      this.format = format;
      this.blendMode = blendMode;
      this.renderer = renderer;
      this.renderTarget = renderTarget;
   }
}
