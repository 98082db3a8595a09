/*
 * Holds a priority value per flag and offers a static helper that loads a file's leading bytes
 * into an array.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class DisplayModeFlags {
	static boolean scaledDisplayRequested;
   static boolean enabled = true;
   int priority;
   static int loadCalls;
   static int toStringCalls;

   @Override
   public final String toString() {
      ++toStringCalls;
      // Every call throws, so these objects can never be turned into strings.
      throw new IllegalStateException();
   }

   static final void readFileInto(byte[] bytes, int salt, int length, File file) throws IOException {
      ++loadCalls;
      DataInputStream stream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));

      try {
         // Fills bytes from index 0 up to length. A shorter file ends in an EOFException that is
         // swallowed, leaving the rest of the array as it was.
         stream.readFully(bytes, 0, length);
         int check = -59 / ((-59 - salt) / 58);
      } catch (EOFException e) {
         ;
      }

      stream.close();
   }

   DisplayModeFlags(String name, int priority) {
      this.priority = priority;
   }
}
