/**
 * Holds two global values: a float and a frame counter starting at zero.
 */
final class SharedState {
   static float sharedValue;
   static int frameCounter = 0;
}
