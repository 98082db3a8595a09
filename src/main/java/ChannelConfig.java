/**
 * Reads a channel layout from VorbisReader's bit stream in fixed order: skips 16 bits, reads a
 * channel count (a 4-bit value plus 1, so 1 to 16, or 1 when its flag bit is clear), skips
 * optional fields, reads a 4-bit submap count only for multiple channels, then one magnitude and
 * angle byte per channel.
 */
final class ChannelConfig {
   int channelCount;
   int[] angles;
   int submapCount;
   int[] magnitudes;

   ChannelConfig() {
      VorbisReader.readBits(16);
      this.channelCount = VorbisReader.readBit() != 0?VorbisReader.readBits(4) + 1:1;
      if(VorbisReader.readBit() != 0) {
         VorbisReader.readBits(8);
      }

      VorbisReader.readBits(2);
      if(this.channelCount > 1) {
         this.submapCount = VorbisReader.readBits(4);
      }

      this.magnitudes = new int[this.channelCount];
      this.angles = new int[this.channelCount];

      for(int channel = 0; channel < this.channelCount; ++channel) {
         VorbisReader.readBits(8);
         this.magnitudes[channel] = VorbisReader.readBits(8);
         this.angles[channel] = VorbisReader.readBits(8);
      }

   }
}
