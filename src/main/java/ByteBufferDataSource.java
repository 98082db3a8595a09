/*
 * Stores a byte array in a direct ByteBuffer and copies it back out, either whole or as a range.
 */
import java.nio.ByteBuffer;

final class ByteBufferDataSource extends DataSource {
   private ByteBuffer buffer;

   @Override
   final byte[] readAll(int check) {
      if(check != 13949) {
         this.setData(null, 85);
      }

      // Reads the full capacity from position 0, so the copy has the length of the array last
      // given to setData.
      byte[] bytes = new byte[this.buffer.capacity()];
      this.buffer.position(0);
      this.buffer.get(bytes);
      return bytes;
   }

   @Override
   final void setData(byte[] data, int check) {
      this.buffer = ByteBuffer.allocateDirect(data.length);
      this.buffer.position(0);
      this.buffer.put(data);
      if(check != 4) {
         this.readRange(-58, 44, 55);
      }

   }

   @Override
   final byte[] readRange(int check, int offset, int count) {
      byte[] bytes = new byte[count];
      // An offset past the capacity, or a range running beyond it, makes the buffer throw rather
      // than return a short array.
      this.buffer.position(offset);
      this.buffer.get(bytes, 0, count);
      if(check != 4) {
         this.buffer = null;
      }

      return bytes;
   }
}
