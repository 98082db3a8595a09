/**
 * A queue entry representing a sample being played.
 */
final class RawSoundStream extends AudioStream {

   /**
    * The current playback position (sample index << 8).
    */
   private int position;
   /**
    * The playback rate per output sample (fractions << 8), negative when playing backwards.
    */
   private int rate;
   /**
    * The loop start (sample index).
    */
   private int loopStart;
   /**
    * The number of output samples left in the current volume ramp.
    */
   private int rampLength;
   /**
    * The current volume (fractions << 6).
    */
   private int volume;
   /**
    * The loop end (sample index).
    */
   private int loopEnd;
   /**
    * The number of loops left, or negative to loop forever.
    */
   private int loopCount;
   /**
    * The left channel gain.
    */
   private int leftGain;
   /**
    * The left channel gain increment per sample.
    */
   private int leftGainStep;
   /**
    * The right channel gain.
    */
   private int rightGain;
   /**
    * The right channel gain increment per sample.
    */
   private int rightGainStep;

   /**
    * True if the loop bounces back and forth instead of wrapping around.
    */
   private boolean reversed;
   /**
    * The volume increment per sample.
    */
   private int volumeStep;
   /**
    * The volume being ramped to, or Integer.MIN_VALUE while fading out before removal.
    */
   private int targetVolume;
   /**
    * The current playback pan (0 - 16384, or negative to disable).
    */
   private int pan;

   /**
    * Mixes forwards until the position reaches the given bound or the output range is filled, and returns the output offset reached.
    */
   private final int mixForward(int[] dest, int off, int bound, int interpOff, int interpFactor) {
      // Each pass of this loop mixes one ramp segment, in which the volume and both gains step by
      // a fixed amount per output sample; once no ramp is left, the constant-gain mixers below
      // handle the rest of the range.
      while (rampLength > 0) {
         // The segment ends where the ramp runs out or at the end of the output range, whichever
         // comes first.
         int endi = off + rampLength;
         if (endi > interpOff) {
            endi = interpOff;
         }
         // rampLength briefly holds the absolute output offset where the ramp ends, so subtracting
         // the offset the mixer reached gives the samples still left. For example, off 10 and
         // rampLength 5 give 15; if the mixer stops at 12, 3 remain.
         rampLength += off;
         // The cheaper whole-sample mixers are only valid when one source sample is consumed per
         // output sample (rate 256) and the position has no fractional part; otherwise the
         // interpolating mixers are used.
         if (rate == 256 && (position & 0xFF) == 0) {
            // The shared stereo flag selects the mixers that write interleaved left and right
            // pairs driven by the left and right gains; mono mixers use the single volume.
            if (SequenceLoader.stereo) {
               off = mixForwardStereoRamped(0, ((RawSound) sound).samples, dest, position, off, leftGain, rightGain, leftGainStep, rightGainStep, 0, endi, bound, this);
            } else {
               off = mixForwardFlat(((RawSound) sound).samples, dest, position, off, volume, volumeStep, 0, endi, bound, this);
            }
         } else {
            if (SequenceLoader.stereo) {
               off = mixForwardInterpStereoRamped(0, 0, ((RawSound) sound).samples, dest, position, off, leftGain, rightGain, leftGainStep, rightGainStep, 0, endi, bound, this, rate, interpFactor);
            } else {
               off = mixForwardPanned(0, 0, ((RawSound) sound).samples, dest, position, off, volume, volumeStep, 0, endi, bound, this, rate, interpFactor);
            }
         }
         rampLength -= off;
         // A nonzero remainder means the mixer stopped early, either at the source bound or at the
         // end of the output, so the caller must handle the loop or end condition before mixing
         // continues.
         if (rampLength != 0) {
            return off;
         }
         // When a fade out has finished, the stream is already unlinked, so the whole rest of the
         // output range is reported as done.
         if (updateRampTargets()) {
            return interpOff;
         }
      }
      // With no ramp pending the gains stay constant, so the same choice between whole-sample and
      // interpolating mixers is made once for the remaining range.
      if (rate == 256 && (position & 0xFF) == 0) {
         if (SequenceLoader.stereo) {
            return mixForwardStereo(0, ((RawSound) sound).samples, dest, position, off, leftGain, rightGain, 0, interpOff, bound, this);
         }
         return mixForwardPlain(((RawSound) sound).samples, dest, position, off, volume, 0, interpOff, bound, this);
      }
      if (SequenceLoader.stereo) {
         return mixForwardInterpStereo(0, 0, ((RawSound) sound).samples, dest, position, off, leftGain, rightGain, 0, interpOff, bound, this, rate, interpFactor);
      }
      return mixForwardInterpMono(0, 0, ((RawSound) sound).samples, dest, position, off, volume, 0, interpOff, bound, this, rate, interpFactor);
   }

   /**
    * Returns the left-channel-specific gain for the volume and pan settings.
    */
   private static final int leftGainFor(int volume, int pan) {
      // A negative pan disables panning: the left gain is the plain volume and rightGainFor
      // returns its negation.
      if (pan < 0) {
         return volume;
      }
      // 0.0001220703125 is 1/8192, so the factor is sqrt((16384 - pan) / 8192). At the centre pan
      // of 8192 it is 1 and the left gain equals the volume; at pan 0 it is sqrt(2), at 16384 it
      // is 0. Adding 0.5 before the cast rounds to the nearest integer.
      return (int) (volume * Math.sqrt((16384 - pan) * 0.0001220703125) + 0.5);
   }

   /**
    * Mixes backwards until the position drops below the given bound or the output range is filled, and returns the output offset reached.
    */
   private final int mixReverse(int[] dest, int off, int bound, int interpOff, int interpFactor) {
      // Mirrors mixForward for negative rates: the loop splits the output into ramp segments, and
      // the bound is a lower limit that the position must stay at or above.
      while (rampLength > 0) {
         int endi = off + rampLength;
         if (endi > interpOff) {
            endi = interpOff;
         }
         rampLength += off;
         // A rate of exactly -256 with no fractional position steps back one whole source sample
         // per output sample, so the cheaper non-interpolating reverse mixers apply.
         if (rate == -256 && (position & 0xFF) == 0) {
            if (SequenceLoader.stereo) {
               off = mixReverseStereoRamped(0, ((RawSound) sound).samples, dest, position, off, leftGain, rightGain, leftGainStep, rightGainStep, 0, endi, bound, this);
            } else {
               off = mixReverseRamped(((RawSound) sound).samples, dest, position, off, volume, volumeStep, 0, endi, bound, this);
            }
         } else {
            if (SequenceLoader.stereo) {
               off = mixPannedInterpReverse(0, 0, ((RawSound) sound).samples, dest, position, off, leftGain, rightGain, leftGainStep, rightGainStep, 0, endi, bound, this, rate, interpFactor);
            } else {
               off = mixPannedFlat(0, 0, ((RawSound) sound).samples, dest, position, off, volume, volumeStep, 0, endi, bound, this, rate, interpFactor);
            }
         }
         rampLength -= off;
         if (rampLength != 0) {
            return off;
         }
         if (updateRampTargets()) {
            return interpOff;
         }
      }
      if (rate == -256 && (position & 0xFF) == 0) {
         if (SequenceLoader.stereo) {
            return mixReverseStereo(0, ((RawSound) sound).samples, dest, position, off, leftGain, rightGain, 0, interpOff, bound, this);
         }
         return mixReverseDry(((RawSound) sound).samples, dest, position, off, volume, 0, interpOff, bound, this);
      }
      if (SequenceLoader.stereo) {
         return mixInterpolated(0, 0, ((RawSound) sound).samples, dest, position, off, leftGain, rightGain, 0, interpOff, bound, this, rate, interpFactor);
      }
      return mixReverseInterp(0, 0, ((RawSound) sound).samples, dest, position, off, volume, 0, interpOff, bound, this, rate, interpFactor);
   }

   /**
    * Starts the next ramp towards the target volume and gains. Returns true if a fade out has finished and the stream was removed.
    */
   private final boolean updateRampTargets() {
      // The local copy lets the fade-out marker be treated as a target of 0 while the field keeps
      // the marker for the check below.
      int targetVolume = this.targetVolume;
      int targetLeftGain;
      int targetRightGain;
      // Integer.MIN_VALUE marks a fade out, so the volume and both gains all head to zero.
      if (targetVolume == Integer.MIN_VALUE) {
         targetLeftGain = 0;
         targetRightGain = 0;
         targetVolume = 0;
      } else {
         targetLeftGain = leftGainFor(targetVolume, pan);
         targetRightGain = rightGainFor(targetVolume, pan);
      }
      // Reaching every target exactly is the only way a ramp chain ends: a fade out removes the
      // stream, and any other ramp snaps to its final values.
      if (volume == targetVolume && leftGain == targetLeftGain && rightGain == targetRightGain) {
         if (this.targetVolume == Integer.MIN_VALUE) {
            rightGain = this.targetVolume = 0;
            leftGain = 0;
            volume = 0;
            // The stream is removed from the queue only once the fade has reached silence in all
            // three values.
            unlink(30604);
            return true;
         }
         applyGains();
         return false;
      }
      // Each value that differs from its target gets a step of +1 or -1. rampLength enters this
      // method at 0 and ends as the smallest nonzero difference, so no value overshoots; then the
      // method runs again. For example, volume 96 to 0 with left gain 100 to 0 gives rampLength
      // 96.
      if (volume < targetVolume) {
         volumeStep = 1;
         rampLength = targetVolume - volume;
      } else if (volume > targetVolume) {
         volumeStep = -1;
         rampLength = volume - targetVolume;
      } else {
         // An equal volume leaves rampLength untouched, so the gain checks below set it.
         volumeStep = 0;
      }
      // rampLength is replaced when it is still 0 or is larger than this gain's distance, which
      // keeps it at the minimum over all values still moving.
      if (leftGain < targetLeftGain) {
         leftGainStep = 1;
         if (rampLength == 0 || rampLength > targetLeftGain - leftGain) {
            rampLength = targetLeftGain - leftGain;
         }
      } else if (leftGain > targetLeftGain) {
         leftGainStep = -1;
         if (rampLength == 0 || rampLength > leftGain - targetLeftGain) {
            rampLength = leftGain - targetLeftGain;
         }
      } else {
         leftGainStep = 0;
      }
      if (rightGain < targetRightGain) {
         rightGainStep = 1;
         if (rampLength == 0 || rampLength > targetRightGain - rightGain) {
            rampLength = targetRightGain - rightGain;
         }
      } else if (rightGain > targetRightGain) {
         rightGainStep = -1;
         if (rampLength == 0 || rampLength > rightGain - targetRightGain) {
            rampLength = rightGain - targetRightGain;
         }
      } else {
         rightGainStep = 0;
      }
      return false;
   }

   /**
    * Sets the volume and pan at once, cancelling any ramp.
    *
    * @param targetVolume The volume.
    * @param pan          The pan value (0 - 16384, or -1 to disable).
    */
   private final synchronized void setVolumeAndPan(int targetVolume, int pan) {
      // Setting rampLength to 0 before applyGains cancels any ramp in progress, so the volume and
      // gains jump straight to the values derived from the new target and pan.
      this.targetVolume = targetVolume;
      this.pan = pan;
      rampLength = 0;
      applyGains();
   }

   /**
    * Returns true if the playback position lies outside the sample data.
    */
   final boolean isOutOfRange() {
      // Positions are in 1/256 sample units, so the valid range is 0 up to, but not including, the
      // sample count shifted left by 8.
      if (position >= 0 && position < ((RawSound) sound).samples.length << 8) {
         return false;
      }
      return true;
   }

   /**
    * Sets the volume at once.
    *
    * @param volume The volume.
    */
   final synchronized void setVolume(int volume) {
      // The caller's volume is scaled by 64 into the internal fixed-point form, so a volume of 64
      // becomes 4096.
      setVolumeAndPan(volume << 6, getPan());
   }

   /**
    * Sets the playback position, clamped to the sample data.
    */
   final synchronized void setPosition(int newPos) {
      // The end position is one past the last sample, in 1/256 units.
      int end = ((RawSound) sound).samples.length << 8;
      // -1 and the end position are the same values that mix and advance store when backwards or
      // forwards playback runs off the data, so a clamped position ends playback on the next call.
      if (newPos < -1) {
         newPos = -1;
      }
      if (newPos > end) {
         newPos = end;
      }
      position = newPos;
   }

   /**
    * Sets the unscaled volume at once, keeping the pan.
    */
   private final synchronized void setVolumeRaw(int volume) {
      // Unlike setVolume, the value is taken as already in the internal fixed-point form.
      setVolumeAndPan(volume, getPan());
   }

   /**
    * Creates the queue entry with a volume and playback rate.
    *
    * @param story  The sound to play.
    * @param speed  The speed (%).
    * @param volume The volume.
    * @return The entry, or null if the sound has no samples.
    */
   static final RawSoundStream createWithRateAndVolume(RawSound story, int speed, int volume) {
      if (story.samples != null && story.samples.length != 0) {
         // The rate is the source-to-output sample rate ratio times 256, scaled by speed percent.
         // For example, 22050 Hz data at 100% on a 22050 Hz output gives 256, one source sample
         // per output sample. The 256L keeps the product in long arithmetic.
         return new RawSoundStream(story, (int) (story.sampleRate * 256L * speed / (100 * AudioOutput.sampleRate)), volume << 6);
      }
      return null;
   }

   /**
    * Fades the sample volume over time
    *
    * @param rampLength The ramp length.
    * @param volume     The volume.
    */
   final synchronized void fadeVolume(int rampLength, int volume) {
      fadeToVolumeAndPan(rampLength, volume, getPan());
   }

   /**
    * Starts at the first sample with the sound's loop points and ping-pong setting copied into the
    * stream, so later changes on the stream leave the sound unchanged.
    */
   private RawSoundStream(RawSound source, int rate, int volume) {
      sound = source;
      loopStart = source.loopStart;
      loopEnd = source.loopEnd;
      reversed = source.pingPong;
      this.rate = rate;
      targetVolume = volume;
      // 8192 is the centre of the 0 to 16384 pan range, where both gains equal the volume.
      pan = 8192;
      position = 0;
      // The volume and gains start at their targets, so playback begins without a ramp.
      applyGains();
   }

   /**
    * Mixes the sample backwards into a mono buffer, interpolating samples.
    *
    * @return The destination offset reached.
    */
   private static final int mixReverseInterp(int linearOff, int extraOff, byte[] src, int[] dest, int srcPos, int destOff, int vol, int span, int destEnd, int srcLimit, RawSoundStream story, int rate, int edgeSample) {
      int movi;
      // Counts the output samples whose lower neighbour, at index - 1, is still at or above the
      // bound's sample index. With rate negative the quotient is positive. For example, srcLimit
      // 0, srcPos 1024, rate -256 gives 4, for positions 1024, 768, 512 and 256. A zero rate would
      // divide by zero, so it just fills the output range.
      if (rate == 0 || (movi = destOff + (srcLimit + 256 - srcPos + rate) / rate) > destEnd) {
         movi = destEnd;
      }
      while (destOff < movi) {
         int index = srcPos >> 8;
         // Backwards interpolation blends from the sample below the current index up to the
         // current one, weighted by the fractional part.
         byte s1 = src[index - 1];
         // The blended value is in 1/256 units and times the volume over 64, giving the same scale
         // as the whole-sample mixers' sample times volume times 4.
         dest[destOff++] += ((s1 << 8) + (src[index] - s1) * (srcPos & 0xFF)) * vol >> 6;
         srcPos += rate;
      }
      // The second run covers the positions whose lower neighbour falls below the bound; it stops
      // before the position passes the bound. In the example above it adds one sample, at position
      // 0.
      if (rate == 0 || (movi = destOff + (srcLimit - srcPos + rate) / rate) > destEnd) {
         movi = destEnd;
      }
      // past the loop bound the edge sample stands in for the missing neighbour
      while (destOff < movi) {
         dest[destOff++] += ((edgeSample << 8) + (src[srcPos >> 8] - edgeSample) * (srcPos & 0xFF)) * vol >> 6;
         srcPos += rate;
      }
      // Writing the final position back lets the caller detect crossing the bound and apply the
      // loop or end rule.
      story.position = srcPos;
      return destOff;
   }

   /**
    * Mixes the sample backwards into a stereo buffer, interpolating samples.
    *
    * @return The number of mixed frames reached.
    */
   private static final int mixInterpolated(int linearOff, int extraOff, byte[] src, int[] dest, int srcPos, int destOff, int leftVol, int rightVol, int span, int destEnd, int srcLimit, RawSoundStream story, int rate, int edgeSample) {
      int movi;
      if (rate == 0 || (movi = destOff + (srcLimit + 256 - srcPos + rate) / rate) > destEnd) {
         movi = destEnd;
      }
      // Stereo output is interleaved, so frame i writes dest[2i] for left and dest[2i+1] for
      // right. Offsets passed in and returned count frames, and only the inner index counts ints.
      int destPos = destOff << 1;
      int destStop = movi << 1;
      while (destPos < destStop) {
         int index = srcPos >> 8;
         byte s1 = src[index - 1];
         int sample = (s1 << 8) + (src[index] - s1) * (srcPos & 0xFF);
         dest[destPos++] += sample * leftVol >> 6;
         dest[destPos++] += sample * rightVol >> 6;
         srcPos += rate;
      }
      // The frame reached so far is destPos over 2, so the second count continues from there.
      if (rate == 0 || (movi = (destPos >> 1) + (srcLimit - srcPos + rate) / rate) > destEnd) {
         movi = destEnd;
      }
      destStop = movi << 1;
      while (destPos < destStop) {
         int sample = (edgeSample << 8) + (src[srcPos >> 8] - edgeSample) * (srcPos & 0xFF);
         dest[destPos++] += sample * leftVol >> 6;
         dest[destPos++] += sample * rightVol >> 6;
         srcPos += rate;
      }
      story.position = srcPos;
      return destPos >> 1;
   }

   /**
    * Advances the ramp and the playback position by the given number of samples without mixing, applying looping. Removes the stream once it has ended.
    */
   @Override
   final synchronized void advance(int advance) {
      // Skipping samples still has to advance a ramp. If the skip covers the rest of the ramp, the
      // values snap to their targets; otherwise each value moves by its step times the count.
      if (rampLength > 0) {
         if (advance >= rampLength) {
            // A finished fade out silences and unlinks the stream. The skip is then cut to the
            // ramp's length so the position only moves as far as the fade lasted.
            if (this.targetVolume == Integer.MIN_VALUE) {
               rightGain = this.targetVolume = 0;
               leftGain = 0;
               volume = 0;
               unlink(30604);
               advance = rampLength;
            }
            rampLength = 0;
            applyGains();
         } else {
            // This partial step matches what the mixers would have added over the same number of
            // output samples.
            volume += volumeStep * advance;
            leftGain += leftGainStep * advance;
            rightGain += rightGainStep * advance;
            rampLength -= advance;
         }
      }
      RawSound sample = (RawSound) sound;
      // The loop points and the sample end are converted to the same 1/256 units as the position.
      int loopStart = this.loopStart << 8;
      int loopEnd = this.loopEnd << 8;
      int sampleEnd = sample.samples.length << 8;
      int loopLength = loopEnd - loopStart;
      // An empty or inverted loop turns looping off, which also keeps the modulo and division
      // below away from a zero length.
      if (loopLength <= 0) {
         loopCount = 0;
      }
      // A negative position with a non-positive rate means backwards playback has already run off
      // the start, so the stream ends; with a positive rate it is pulled back to the first sample.
      if (position < 0) {
         if (rate <= 0) {
            finishRamp();
            unlink(30604);
            return;
         }
         position = 0;
      }
      // Likewise at the far end: forwards playback past the data ends the stream, while backwards
      // playback restarts from the last sample.
      if (position >= sampleEnd) {
         if (rate >= 0) {
            finishRamp();
            unlink(30604);
            return;
         }
         position = sampleEnd - 1;
      }
      // The position moves by the whole skip at once; the loop rules below then fold any overshoot
      // back into range.
      position += rate * advance;
      // The branches below match the ones in mix, and only the position, direction and loop count
      // change.
      if (loopCount < 0) { // infinite looping
         if (reversed) {
            if (rate < 0) {
               if (position >= loopStart) {
                  return;
               }
               // Reflection about the loop start: a position d units below loopStart becomes d - 1
               // units above it, and the direction flips.
               position = loopStart + loopStart - 1 - position;
               rate = -rate;
            }
            // Repeated reflections handle skips longer than the loop, bouncing between the two
            // bounds until the position lands inside.
            while (position >= loopEnd) {
               position = loopEnd + loopEnd - 1 - position;
               rate = -rate;
               if (position >= loopStart) {
                  return;
               }
               position = loopStart + loopStart - 1 - position;
               rate = -rate;
            }
            return;
         }
         if (rate < 0) {
            if (position < loopStart) {
               // Wrapping backwards: the overshoot below the start, taken modulo the loop length,
               // is measured down from the end. With loopStart 256, loopEnd 2560 and position 200,
               // this gives 2559 - 2359 % 2304 = 2504, 56 below the end.
               position = loopEnd - 1 - (loopEnd - 1 - position) % loopLength;
            }
         } else if (position >= loopEnd) {
            // Wrapping forwards: with loopStart 256, loopEnd 2560 and position 2600, this gives
            // 256 + 2344 % 2304 = 296.
            position = loopStart + (position - loopStart) % loopLength;
         }
      } else {
         // Leaving this labelled block, or the do-while inside it, means the counted loops are
         // used up, and the code after it lets playback run on to the sample edge.
         counted: {
            if (loopCount > 0) {
               if (reversed) {
                  if (rate < 0) {
                     if (position >= loopStart) {
                        return;
                     }
                     position = loopStart + loopStart - 1 - position;
                     rate = -rate;
                     // In ping-pong mode each reflection uses up one loop.
                     if (--loopCount == 0) {
                        break counted;
                     }
                  }
                  do {
                     if (position < loopEnd) {
                        return;
                     }
                     position = loopEnd + loopEnd - 1 - position;
                     rate = -rate;
                     if (--loopCount == 0) {
                        break;
                     }
                     if (position >= loopStart) {
                        return;
                     }
                     position = loopStart + loopStart - 1 - position;
                     rate = -rate;
                  } while (--loopCount != 0);
               } else if (rate < 0) {
                  if (position >= loopStart) {
                     return;
                  }
                  // The number of wraps this skip needs. Fewer than the loops left means the
                  // position stays in the loop; otherwise only loopCount wraps are applied and
                  // playback continues past the loop.
                  int jumps = (loopEnd - 1 - position) / loopLength;
                  if (jumps < loopCount) {
                     position += loopLength * jumps;
                     loopCount -= jumps;
                     return;
                  }
                  position += loopLength * loopCount;
                  loopCount = 0;
               } else {
                  if (position < loopEnd) {
                     return;
                  }
                  // Same as the backward case: with loopStart 256, loopLength 2304 and position
                  // 2600, one wrap is needed, giving 296 if any loops remain.
                  int jumps = (position - loopStart) / loopLength;
                  if (jumps < loopCount) {
                     position -= loopLength * jumps;
                     loopCount -= jumps;
                     return;
                  }
                  position -= loopLength * loopCount;
                  loopCount = 0;
               }
            }
         }
         // Once the loops are used up, crossing either edge of the data ends the stream. The
         // position is pinned to -1 or the end, the values that mix and setPosition also use.
         if (rate < 0) {
            if (position < 0) {
               position = -1;
               finishRamp();
               unlink(30604);
            }
         } else if (position >= sampleEnd) {
            position = sampleEnd;
            finishRamp();
            unlink(30604);
         }
      }
   }

   /**
    * Fades out over the given number of samples, after which the stream is removed.
    *
    * @param rampLength The ramp length.
    */
   final synchronized void setRampLength(int rampLength) {
      // A zero-length fade is an immediate stop: the volume is set to 0 and the stream is unlinked
      // at once.
      if (rampLength == 0) {
         setVolumeRaw(0);
         unlink(30604);
      } else if (leftGain == 0 && rightGain == 0) {
         this.rampLength = 0;
         targetVolume = 0;
         volume = 0;
         unlink(30604);
      } else {
         // max becomes the largest magnitude among the volume and both gains. Capping the ramp
         // length there keeps the largest value's per-sample step at least 1 in size after integer
         // division.
         int max = -volume;
         if (volume > max) {
            max = volume;
         }
         if (-leftGain > max) {
            max = -leftGain;
         }
         if (leftGain > max) {
            max = leftGain;
         }
         if (-rightGain > max) {
            max = -rightGain;
         }
         if (rightGain > max) {
            max = rightGain;
         }
         if (rampLength > max) {
            rampLength = max;
         }
         this.rampLength = rampLength;
         // Integer.MIN_VALUE marks the target as a fade out, so updateRampTargets and advance
         // unlink the stream once it reaches silence.
         targetVolume = Integer.MIN_VALUE;
         // Truncating division can leave a small remainder. For example, volume 4096 over 1000
         // samples steps by -4 and ends at 96; updateRampTargets then steps the remainder down by
         // 1 per sample until it reaches 0.
         volumeStep = -volume / rampLength;
         leftGainStep = -leftGain / rampLength;
         rightGainStep = -rightGain / rampLength;
      }
   }

   /**
    * Instantly finishes a ramp.
    */
   private final void finishRamp() {
      // Any ramp in progress is snapped to its end values. A pending fade out resolves to a target
      // of 0 so that applyGains sets real zero gains rather than deriving them from the marker.
      if (rampLength != 0) {
         if (targetVolume == Integer.MIN_VALUE) {
            targetVolume = 0;
         }
         rampLength = 0;
         applyGains();
      }
   }

   /**
    * Returns true while a volume ramp is in progress.
    */
   final boolean isRamping() {
      if (rampLength == 0) {
         return false;
      }
      return true;
   }

   /**
    * Returns an estimate of the current loudness (0 - 255).
    */
   @Override
   final int getLoudness() {
      // A volume of 4096, the internal form of 64, gives 192.
      int out = volume * 3 >> 6;
      // Branch-free absolute value: out >> 31 is -1 for negatives, so -5 becomes (-5 ^ -1) + 1 =
      // 5, while non-negative values pass through unchanged.
      int base = (out ^ out >> 31) + (out >>> 31);
      // A one-shot sound is scaled down by the fraction already played. A sound with loops left is
      // scaled by the fraction before its loop start, and an endless loop keeps the full value.
      if (loopCount == 0) {
         base -= base * position / (((RawSound) sound).samples.length << 8);
      } else if (loopCount >= 0) {
         base -= base * loopStart / ((RawSound) sound).samples.length;
      }
      // The estimate is capped so it fits the 0 to 255 range.
      return base > 255 ? 255 : base;
   }

   /**
    * Returns the absolute playback rate.
    */
   final synchronized int getRate() {
      return rate < 0 ? -rate : rate;
   }

   /**
    * Always returns null.
    */
   @Override
   final AudioStream getPrevious() {
      return null;
   }

   /**
    * Returns 1 if the entry is playing, 0 otherwise.
    */
   @Override
   final int getPlayState() {
      // The entry counts as silent only when it targets zero volume and no ramp is still moving
      // the values.
      return targetVolume == 0 && rampLength == 0 ? 0 : 1;
   }

   /**
    * Always returns null.
    */
   @Override
   final AudioStream getNext() {
      return null;
   }

   /**
    * Mixes whole samples forwards into a mono buffer at a constant volume.
    *
    * @return The destination offset reached.
    */
   private static final int mixForwardPlain(byte[] src, int[] dest, int srcOff, int destOff, int vol, int span, int destOff2, int bound, RawSoundStream story) {
      // Both the source index and the limit drop the 8 fractional bits, since this mixer is chosen
      // only when the position's fraction is zero.
      int s1 = srcOff >> 8;
      int limit = bound >> 8;
      // Multiplying each byte by volume times 4 matches the scale of the interpolating mixers,
      // whose blended sample is already times 256 and is shifted right by 6 after the volume.
      int srcVal = vol << 2;
      // c is the output offset where the source index would reach the bound, capped at the output
      // end given as destOff2.
      int c = destOff + limit - s1;
      if (c > destOff2) {
         c = destOff2;
      }
      // The main loop writes four samples per pass while at least four remain, and the second loop
      // finishes the rest.
      int n = c - 3;
      for (; destOff < n; destOff += 4) {
         dest[destOff] += src[s1++] * srcVal;
         dest[destOff + 1] += src[s1++] * srcVal;
         dest[destOff + 2] += src[s1++] * srcVal;
         dest[destOff + 3] += src[s1++] * srcVal;
      }
      for (n += 3; destOff < n; destOff++) {
         dest[destOff] += src[s1++] * srcVal;
      }
      // The new position is a whole-sample index shifted back into 1/256 units.
      story.position = s1 << 8;
      return destOff;
   }

   /**
    * Mixes whole samples backwards into a mono buffer at a constant volume.
    *
    * @return The destination offset reached.
    */
   private static final int mixReverseDry(byte[] src, int[] dest, int srcOff, int destOff, int vol, int span, int destOff2, int bound, RawSoundStream story) {
      int s1 = srcOff >> 8;
      int limit = bound >> 8;
      int srcVal = vol << 2;
      // Going backwards, indices s1 down to the bound's index are mixed, which is s1 - limit + 1
      // samples.
      int c = destOff + s1 - (limit - 1);
      if (c > destOff2) {
         c = destOff2;
      }
      int n = c - 3;
      for (; destOff < n; destOff += 4) {
         dest[destOff] += src[s1--] * srcVal;
         dest[destOff + 1] += src[s1--] * srcVal;
         dest[destOff + 2] += src[s1--] * srcVal;
         dest[destOff + 3] += src[s1--] * srcVal;
      }
      for (n += 3; destOff < n; destOff++) {
         dest[destOff] += src[s1--] * srcVal;
      }
      story.position = s1 << 8;
      return destOff;
   }

   /**
    * Sets the number of loops left; negative loops forever.
    */
   final synchronized void setLoopCount(int loopCount) {
      // Values follow the loopCount field: negative loops forever, 0 plays straight through, and a
      // positive count limits the loops left.
      this.loopCount = loopCount;
   }

   /**
    * Returns the pan, or -1 if disabled.
    */
   final synchronized int getPan() {
      // Every negative stored pan reports as -1.
      return pan < 0 ? -1 : pan;
   }

   /**
    * Mixes the sample forwards into a mono buffer, interpolating samples while ramping the volume.
    *
    * @return The destination offset reached.
    */
   private static final int mixForwardPanned(int linearOff, int extraOff, byte[] src, int[] dest, int srcPos, int destOff, int vol, int volStep, int span, int destEnd, int srcLimit, RawSoundStream story, int rate, int edgeSample) {
      // Only the volume is ramped here, so the gains are moved by their steps over the samples
      // this call mixes. Subtracting step times the start offset now and adding step times the end
      // offset later gives a net change of step times the count.
      story.leftGain -= story.leftGainStep * destOff;
      story.rightGain -= story.rightGainStep * destOff;
      int movi;
      // Forward interpolation needs the next sample at index + 1, so this counts the positions at
      // least 257 units before the bound. For example, srcLimit 1024, srcPos 0 and rate 256 give
      // 3, for positions 0, 256 and 512.
      if (rate == 0 || (movi = destOff + (srcLimit - srcPos + rate - 257) / rate) > destEnd) {
         movi = destEnd;
      }
      while (destOff < movi) {
         int index = srcPos >> 8;
         byte s1 = src[index];
         dest[destOff++] += ((s1 << 8) + (src[index + 1] - s1) * (srcPos & 0xFF)) * vol >> 6;
         vol += volStep;
         srcPos += rate;
      }
      // This counts the positions before the bound whose upper neighbour lies past it; in the
      // example, the single position 768 uses the edge sample as its neighbour.
      if (rate == 0 || (movi = destOff + (srcLimit - srcPos + rate - 1) / rate) > destEnd) {
         movi = destEnd;
      }
      while (destOff < movi) {
         byte s1 = src[srcPos >> 8];
         dest[destOff++] += ((s1 << 8) + (edgeSample - s1) * (srcPos & 0xFF)) * vol >> 6;
         vol += volStep;
         srcPos += rate;
      }
      story.leftGain += story.leftGainStep * destOff;
      story.rightGain += story.rightGainStep * destOff;
      // The stepped volume is written back so the next segment or updateRampTargets starts from
      // where this one stopped.
      story.volume = vol;
      story.position = srcPos;
      return destOff;
   }

   /**
    * Mixes the sample forwards into a mono buffer, interpolating samples.
    *
    * @return The destination offset reached.
    */
   private static final int mixForwardInterpMono(int linearOff, int extraOff, byte[] src, int[] dest, int srcPos, int destOff, int vol, int span, int destEnd, int srcLimit, RawSoundStream story, int rate, int edgeSample) {
      // Same counts as the ramped version, with a constant volume.
      int movi;
      if (rate == 0 || (movi = destOff + (srcLimit - srcPos + rate - 257) / rate) > destEnd) {
         movi = destEnd;
      }
      while (destOff < movi) {
         int index = srcPos >> 8;
         byte s1 = src[index];
         dest[destOff++] += ((s1 << 8) + (src[index + 1] - s1) * (srcPos & 0xFF)) * vol >> 6;
         srcPos += rate;
      }
      if (rate == 0 || (movi = destOff + (srcLimit - srcPos + rate - 1) / rate) > destEnd) {
         movi = destEnd;
      }
      // past the loop bound the edge sample stands in for the missing neighbour
      while (destOff < movi) {
         byte s1 = src[srcPos >> 8];
         dest[destOff++] += ((s1 << 8) + (edgeSample - s1) * (srcPos & 0xFF)) * vol >> 6;
         srcPos += rate;
      }
      story.position = srcPos;
      return destOff;
   }

   /**
    * Mixes the sample forwards into a stereo buffer, interpolating samples.
    *
    * @return The number of mixed frames reached.
    */
   private static final int mixForwardInterpStereo(int linearOff, int extraOff, byte[] src, int[] dest, int srcPos, int destOff, int leftVol, int rightVol, int span, int destEnd, int srcLimit, RawSoundStream story, int rate, int edgeSample) {
      int movi;
      if (rate == 0 || (movi = destOff + (srcLimit - srcPos + rate - 257) / rate) > destEnd) {
         movi = destEnd;
      }
      // Offsets in frames double into int indices in the interleaved buffer.
      int destPos = destOff << 1;
      int destStop = movi << 1;
      while (destPos < destStop) {
         int index = srcPos >> 8;
         byte s1 = src[index];
         int sample = (s1 << 8) + (src[index + 1] - s1) * (srcPos & 0xFF);
         dest[destPos++] += sample * leftVol >> 6;
         dest[destPos++] += sample * rightVol >> 6;
         srcPos += rate;
      }
      if (rate == 0 || (movi = (destPos >> 1) + (srcLimit - srcPos + rate - 1) / rate) > destEnd) {
         movi = destEnd;
      }
      destStop = movi << 1;
      while (destPos < destStop) {
         byte s1 = src[srcPos >> 8];
         int sample = (s1 << 8) + (edgeSample - s1) * (srcPos & 0xFF);
         dest[destPos++] += sample * leftVol >> 6;
         dest[destPos++] += sample * rightVol >> 6;
         srcPos += rate;
      }
      story.position = srcPos;
      return destPos >> 1;
   }

   /**
    * Mixes the sample forwards into a stereo buffer, interpolating samples while ramping the gains.
    *
    * @return The number of mixed frames reached.
    */
   private static final int mixForwardInterpStereoRamped(int linearOff, int extraOff, byte[] src, int[] dest, int srcPos, int destOff, int leftVol, int rightVol, int leftVolStep, int rightVolStep, int span, int destEnd, int srcLimit, RawSoundStream story, int rate, int edgeSample) {
      // Only the gains step per frame here, so the mono volume is moved by the same
      // subtract-then-add scheme using the frame count.
      story.volume -= story.volumeStep * destOff;
      int movi;
      if (rate == 0 || (movi = destOff + (srcLimit - srcPos + rate - 257) / rate) > destEnd) {
         movi = destEnd;
      }
      int destPos = destOff << 1;
      int destStop = movi << 1;
      while (destPos < destStop) {
         int index = srcPos >> 8;
         byte s1 = src[index];
         int sample = (s1 << 8) + (src[index + 1] - s1) * (srcPos & 0xFF);
         dest[destPos++] += sample * leftVol >> 6;
         leftVol += leftVolStep;
         dest[destPos++] += sample * rightVol >> 6;
         rightVol += rightVolStep;
         srcPos += rate;
      }
      if (rate == 0 || (movi = (destPos >> 1) + (srcLimit - srcPos + rate - 1) / rate) > destEnd) {
         movi = destEnd;
      }
      destStop = movi << 1;
      while (destPos < destStop) {
         byte s1 = src[srcPos >> 8];
         int sample = (s1 << 8) + (edgeSample - s1) * (srcPos & 0xFF);
         dest[destPos++] += sample * leftVol >> 6;
         leftVol += leftVolStep;
         dest[destPos++] += sample * rightVol >> 6;
         rightVol += rightVolStep;
         srcPos += rate;
      }
      // The frame count reached is returned and also used to advance the mono volume.
      int mixed = destPos >> 1;
      story.volume += story.volumeStep * mixed;
      story.leftGain = leftVol;
      story.rightGain = rightVol;
      story.position = srcPos;
      return mixed;
   }

   /**
    * Returns the target volume, or 0 while fading out.
    */
   final synchronized int getTargetVolume() {
      // While a fade out is running, its marker reads as 0.
      return targetVolume == Integer.MIN_VALUE ? 0 : targetVolume;
   }

   /**
    * Mixes whole samples backwards into a mono buffer while ramping the volume.
    *
    * @return The destination offset reached.
    */
   private static final int mixReverseRamped(byte[] src, int[] dest, int srcOff, int destOff, int vol, int dt, int span, int bound, int destOff2, RawSoundStream story) {
      int s1 = srcOff >> 8;
      // Parameter names differ from their use: bound caps the output offset, destOff2 is the
      // source limit in 1/256 units, and dt is the volume step.
      int limit = destOff2 >> 8;
      int srcVal = vol << 2;
      // Volume and step are both scaled by 4 so the ramped product has the same scale as the
      // constant-volume mixers.
      int volDt = dt << 2;
      int c = destOff + s1 - (limit - 1);
      if (c > bound) {
         c = bound;
      }
      // The gains take the same number of steps as the samples this call will mix, c - destOff.
      story.leftGain += story.leftGainStep * (c - destOff);
      story.rightGain += story.rightGainStep * (c - destOff);
      int n = c - 3;
      for (; destOff < n; destOff += 4) {
         dest[destOff] += src[s1--] * srcVal;
         int srcCarry = srcVal + volDt;
         dest[destOff + 1] += src[s1--] * srcCarry;
         srcCarry += volDt;
         dest[destOff + 2] += src[s1--] * srcCarry;
         srcCarry += volDt;
         dest[destOff + 3] += src[s1--] * srcCarry;
         // The carried value already includes three steps, so one more step starts the next group
         // on the right volume.
         srcVal = srcCarry + volDt;
      }
      for (n += 3; destOff < n; destOff++) {
         dest[destOff] += src[s1--] * srcVal;
         srcVal += volDt;
      }
      // Shifting right by 2 undoes the times-4 scaling before the volume is stored.
      story.volume = srcVal >> 2;
      story.position = s1 << 8;
      return destOff;
   }

   /**
    * Returns the right-channel-specific gain for the volume and pan settings.
    */
   private static final int rightGainFor(int volume, int pan) {
      if (pan < 0) {
         // With panning off the right gain is the negated volume, the pair to leftGainFor's
         // unchanged left gain.
         return -volume;
      }
      // The factor is sqrt(pan / 8192): 1 at the centre, sqrt(2) at 16384 and 0 at pan 0,
      // mirroring the left channel.
      return (int) (volume * Math.sqrt(pan * 0.0001220703125) + 0.5);
   }

   /**
    * Blends to the given volume and pan settings, over time.
    *
    * @param rampLength   The ramp length.
    * @param targetVolume The desired volume level.
    * @param pan          The desired pan level.
    */
   final synchronized void fadeToVolumeAndPan(int rampLength, int targetVolume, int pan) {
      // A zero ramp length applies the new settings at once through setVolumeAndPan.
      if (rampLength == 0) {
         setVolumeAndPan(targetVolume, pan);
      } else {
         int targetLeftGain = leftGainFor(targetVolume, pan);
         int targetRightGain = rightGainFor(targetVolume, pan);
         // When the gains already match the targets, only the ramp is cancelled.
         if (leftGain == targetLeftGain && rightGain == targetRightGain) {
            this.rampLength = 0;
         } else {
            // max is the largest distance any of the three values must travel. Capping the ramp
            // length there keeps the fastest step at least 1 in size.
            int max = targetVolume - volume;
            if (volume - targetVolume > max) {
               max = volume - targetVolume;
            }
            if (targetLeftGain - leftGain > max) {
               max = targetLeftGain - leftGain;
            }
            if (leftGain - targetLeftGain > max) {
               max = leftGain - targetLeftGain;
            }
            if (targetRightGain - rightGain > max) {
               max = targetRightGain - rightGain;
            }
            if (rightGain - targetRightGain > max) {
               max = rightGain - targetRightGain;
            }
            if (rampLength > max) {
               rampLength = max;
            }
            this.rampLength = rampLength;
            this.targetVolume = targetVolume;
            this.pan = pan;
            // Steps use integer division, so any remainder after the ramp is closed off in single
            // steps by updateRampTargets.
            volumeStep = (targetVolume - volume) / this.rampLength;
            leftGainStep = (targetLeftGain - leftGain) / this.rampLength;
            rightGainStep = (targetRightGain - rightGain) / this.rampLength;
         }
      }
   }

   /**
    * Mixes the sample backwards into a stereo buffer, interpolating samples while ramping the gains.
    *
    * @return The number of mixed frames reached.
    */
   private static final int mixPannedInterpReverse(int linearOff, int extraOff, byte[] src, int[] dest, int srcPos, int destOff, int leftVol, int rightVol, int leftVolStep, int rightVolStep, int span, int destEnd, int srcLimit, RawSoundStream story, int rate, int edgeSample) {
      // The reverse counterpart of the forward stereo ramped mixer, keeping the mono volume in
      // line with the number of frames mixed.
      story.volume -= story.volumeStep * destOff;
      int movi;
      // Same reverse count as the mono version, with offsets in frames.
      if (rate == 0 || (movi = destOff + (srcLimit + 256 - srcPos + rate) / rate) > destEnd) {
         movi = destEnd;
      }
      int destPos = destOff << 1;
      int destStop = movi << 1;
      while (destPos < destStop) {
         int index = srcPos >> 8;
         byte s1 = src[index - 1];
         int sample = (s1 << 8) + (src[index] - s1) * (srcPos & 0xFF);
         dest[destPos++] += sample * leftVol >> 6;
         leftVol += leftVolStep;
         dest[destPos++] += sample * rightVol >> 6;
         rightVol += rightVolStep;
         srcPos += rate;
      }
      if (rate == 0 || (movi = (destPos >> 1) + (srcLimit - srcPos + rate) / rate) > destEnd) {
         movi = destEnd;
      }
      destStop = movi << 1;
      while (destPos < destStop) {
         int sample = (edgeSample << 8) + (src[srcPos >> 8] - edgeSample) * (srcPos & 0xFF);
         dest[destPos++] += sample * leftVol >> 6;
         leftVol += leftVolStep;
         dest[destPos++] += sample * rightVol >> 6;
         rightVol += rightVolStep;
         srcPos += rate;
      }
      int t = destPos >> 1;
      story.volume += story.volumeStep * t;
      story.leftGain = leftVol;
      story.rightGain = rightVol;
      story.position = srcPos;
      return t;
   }

   /**
    * Sets the current volume and gains to their targets.
    */
   private final void applyGains() {
      // The volume and both gains jump to the values implied by targetVolume and pan, with no
      // ramp.
      volume = targetVolume;
      leftGain = leftGainFor(targetVolume, pan);
      rightGain = rightGainFor(targetVolume, pan);
   }

   /**
    * Same as the other constructor, but with an explicit pan and an unscaled volume.
    */
   private RawSoundStream(RawSound source, int rate, int volume, int pan) {
      sound = source;
      loopStart = source.loopStart;
      loopEnd = source.loopEnd;
      reversed = source.pingPong;
      this.rate = rate;
      targetVolume = volume;
      this.pan = pan;
      position = 0;
      applyGains();
   }

   /**
    * Creates the queue entry with a rate, volume and pan.
    *
    * @return The entry, or null if the sound has no samples.
    */
   static final RawSoundStream create(RawSound source, int rate, int volume, int pan) {
      // Sounds with no sample data yield no entry, so callers must handle null.
      if (source.samples != null && source.samples.length != 0) {
         return new RawSoundStream(source, rate, volume, pan);
      }
      return null;
   }

   /**
    * Sets the playback direction, keeping the rate's magnitude.
    */
   final synchronized void setReversed(boolean reversed) {
      // Absolute value by the same sign trick as getLoudness; the sign is then set from the flag.
      rate = (rate ^ rate >> 31) + (rate >>> 31);
      if (reversed) {
         rate = -rate;
      }
   }

   /**
    * Mixes the sample into the given buffer, applying looping. Removes the stream once it has ended.
    */
   @Override
   final synchronized void mix(int[] dest, int offset, int length) {
      // A silent entry with no ramp still moves through its data and loops, so its timing matches
      // what mixing would have done, without the cost of writing output.
      if (targetVolume == 0 && rampLength == 0) {
         advance(length);
      } else {
         RawSound sample = (RawSound) sound;
         int loopStartPos = loopStart << 8;
         int loopEndPos = loopEnd << 8;
         int sampleEnd = sample.samples.length << 8;
         int loopLength = loopEndPos - loopStartPos;
         // Same as in advance: a non-positive loop length disables looping and avoids a zero
         // modulus.
         if (loopLength <= 0) {
            loopCount = 0;
         }
         int off = offset;
         // end is the exclusive output offset that every mixer call in this method is bounded by.
         int end = length + offset;
         // These checks match advance: a finished stream is removed, and an out-of-range position
         // with a direction leading back into the data is clamped to the nearest sample.
         if (position < 0) {
            if (rate <= 0) {
               finishRamp();
               unlink(30604);
               return;
            }
            position = 0;
         }
         if (position >= sampleEnd) {
            if (rate >= 0) {
               finishRamp();
               unlink(30604);
               return;
            }
            position = sampleEnd - 1;
         }
         if (loopCount < 0) {
            if (reversed) {
               if (rate < 0) {
                  // The edge sample passed to each mixer is the value interpolation uses beyond
                  // the bound. A ping-pong reflection at the loop start repeats the start sample.
                  off = mixReverse(dest, off, loopStartPos, end, sample.samples[loopStart]);
                  // A position still at or above the bound means the output range filled before
                  // the loop start was reached.
                  if (position >= loopStartPos) {
                     return;
                  }
                  position = loopStartPos + loopStartPos - 1 - position;
                  rate = -rate;
               }
               while (true) {
                  // Forward to the loop end, then reflect and mix back to the loop start,
                  // repeating until the output range is full. The last sample before the loop end
                  // is the edge, since the reflection turns back onto it.
                  int mixed = mixForward(dest, off, loopEndPos, end, sample.samples[loopEnd - 1]);
                  if (position < loopEndPos) {
                     return;
                  }
                  position = loopEndPos + loopEndPos - 1 - position;
                  rate = -rate;
                  off = mixReverse(dest, mixed, loopStartPos, end, sample.samples[loopStart]);
                  if (position >= loopStartPos) {
                     return;
                  }
                  position = loopStartPos + loopStartPos - 1 - position;
                  rate = -rate;
               }
            }
            if (rate < 0) {
               while (true) {
                  // Backward wrapping continues at the loop end, so interpolation below the loop
                  // start blends towards the last sample of the loop.
                  off = mixReverse(dest, off, loopStartPos, end, sample.samples[loopEnd - 1]);
                  if (position >= loopStartPos) {
                     return;
                  }
                  position = loopEndPos - 1 - (loopEndPos - 1 - position) % loopLength;
               }
            }
            while (true) {
               // Forward wrapping continues at the loop start, so its first sample is the edge
               // value used after the loop end.
               off = mixForward(dest, off, loopEndPos, end, sample.samples[loopStart]);
               if (position < loopEndPos) {
                  return;
               }
               position = loopStartPos + (position - loopStartPos) % loopLength;
            }
         }
         // Breaking out of this block means the counted loops are exhausted, and playback
         // continues to the edge of the data below.
         counted: {
            if (loopCount > 0) {
               if (reversed) {
                  if (rate < 0) {
                     off = mixReverse(dest, off, loopStartPos, end, sample.samples[loopStart]);
                     if (position >= loopStartPos) {
                        return;
                     }
                     position = loopStartPos + loopStartPos - 1 - position;
                     rate = -rate;
                     // Each reflection uses up one loop; when none remain, the direction just set
                     // carries playback out of the loop.
                     if (--loopCount == 0) {
                        break counted;
                     }
                  }
                  do {
                     off = mixForward(dest, off, loopEndPos, end, sample.samples[loopEnd - 1]);
                     if (position < loopEndPos) {
                        return;
                     }
                     position = loopEndPos + loopEndPos - 1 - position;
                     rate = -rate;
                     if (--loopCount == 0) {
                        break;
                     }
                     off = mixReverse(dest, off, loopStartPos, end, sample.samples[loopStart]);
                     if (position >= loopStartPos) {
                        return;
                     }
                     position = loopStartPos + loopStartPos - 1 - position;
                     rate = -rate;
                  } while (--loopCount != 0);
               } else {
                  if (rate < 0) {
                     while (true) {
                        off = mixReverse(dest, off, loopStartPos, end, sample.samples[loopEnd - 1]);
                        if (position >= loopStartPos) {
                           return;
                        }
                        // A single mixing pass can overshoot by more than one loop length. jumps
                        // counts the wraps needed, and the position is moved by whole loop lengths
                        // only while loops remain.
                        int jumps = (loopEndPos - 1 - position) / loopLength;
                        if (jumps >= loopCount) {
                           position += loopLength * loopCount;
                           loopCount = 0;
                           break counted;
                        }
                        position += loopLength * jumps;
                        loopCount -= jumps;
                     }
                  }
                  while (true) {
                     off = mixForward(dest, off, loopEndPos, end, sample.samples[loopStart]);
                     if (position < loopEndPos) {
                        return;
                     }
                     // With loopStart 256, loopLength 2304 and position 2600, jumps is 1; with 3
                     // loops left the position becomes 296 and 2 loops remain.
                     int jumps = (position - loopStartPos) / loopLength;
                     if (jumps >= loopCount) {
                        position -= loopLength * loopCount;
                        loopCount = 0;
                        break;
                     }
                     position -= loopLength * jumps;
                     loopCount -= jumps;
                  }
               }
            }
         }
         // After the loops, playback runs to the edge of the data with an edge value of 0, so
         // interpolation fades into silence past the data.
         if (rate < 0) {
            mixReverse(dest, off, 0, end, 0);
            // Running off the start pins the position to -1 and removes the stream; running off
            // the end pins it to the end and also removes the stream.
            if (position < 0) {
               position = -1;
               finishRamp();
               unlink(30604);
            }
         } else {
            mixForward(dest, off, sampleEnd, end, 0);
            if (position >= sampleEnd) {
               position = sampleEnd;
               finishRamp();
               unlink(30604);
            }
         }
      }
   }

   /**
    * Sets the magnitude of the playback rate, keeping the current direction.
    */
   final synchronized void setRate(int rate) {
      // The new value is taken as a magnitude, and its sign follows the current direction.
      if (this.rate < 0) {
         this.rate = -rate;
      } else {
         this.rate = rate;
      }
   }

   /**
    * Mixes whole samples forwards into a mono buffer while ramping the volume.
    *
    * @return The destination offset reached.
    */
   private static final int mixForwardFlat(byte[] src, int[] dest, int srcOff, int destOff, int vol, int dt, int span, int bound, int destOff2, RawSoundStream story) {
      int s1 = srcOff >> 8;
      // As in mixReverseRamped, bound is the output end here and destOff2 is the source limit in
      // 1/256 units.
      int limit = destOff2 >> 8;
      int srcVal = vol << 2;
      int volDt = dt << 2;
      // Output samples until the source index reaches the limit, capped by the output end.
      int c = destOff + limit - s1;
      if (c > bound) {
         c = bound;
      }
      // The gains step once per mixed sample, the same as the volume below.
      story.leftGain += story.leftGainStep * (c - destOff);
      story.rightGain += story.rightGainStep * (c - destOff);
      int n = c - 3;
      for (; destOff < n; destOff += 4) {
         dest[destOff] += src[s1++] * srcVal;
         int srcCarry = srcVal + volDt;
         dest[destOff + 1] += src[s1++] * srcCarry;
         srcCarry += volDt;
         dest[destOff + 2] += src[s1++] * srcCarry;
         srcCarry += volDt;
         dest[destOff + 3] += src[s1++] * srcCarry;
         srcVal = srcCarry + volDt;
      }
      for (n += 3; destOff < n; destOff++) {
         dest[destOff] += src[s1++] * srcVal;
         srcVal += volDt;
      }
      // The ramped volume returns to the internal scale by undoing the times-4 factor.
      story.volume = srcVal >> 2;
      story.position = s1 << 8;
      return destOff;
   }

   /**
    * Mixes the sample backwards into a mono buffer, interpolating samples while ramping the volume.
    *
    * @return The destination offset reached.
    */
   private static final int mixPannedFlat(int linearOff, int extraOff, byte[] src, int[] dest, int srcPos, int destOff, int vol, int volStep, int span, int destEnd, int srcLimit, RawSoundStream story, int rate, int edgeSample) {
      // Reverse interpolation with a ramped volume; the gains move by their steps over the mixed
      // count through the same subtract-then-add scheme.
      story.leftGain -= story.leftGainStep * destOff;
      story.rightGain -= story.rightGainStep * destOff;
      int movi;
      // Counts the positions whose lower neighbour stays at or above the bound, as in
      // mixReverseInterp.
      if (rate == 0 || (movi = destOff + (srcLimit + 256 - srcPos + rate) / rate) > destEnd) {
         movi = destEnd;
      }
      while (destOff < movi) {
         int index = srcPos >> 8;
         byte s1 = src[index - 1];
         dest[destOff++] += ((s1 << 8) + (src[index] - s1) * (srcPos & 0xFF)) * vol >> 6;
         vol += volStep;
         srcPos += rate;
      }
      if (rate == 0 || (movi = destOff + (srcLimit - srcPos + rate) / rate) > destEnd) {
         movi = destEnd;
      }
      while (destOff < movi) {
         dest[destOff++] += ((edgeSample << 8) + (src[srcPos >> 8] - edgeSample) * (srcPos & 0xFF)) * vol >> 6;
         vol += volStep;
         srcPos += rate;
      }
      story.leftGain += story.leftGainStep * destOff;
      story.rightGain += story.rightGainStep * destOff;
      story.volume = vol;
      story.position = srcPos;
      return destOff;
   }

   /**
    * Mixes whole samples forwards into a stereo buffer at constant gains.
    *
    * @return The number of mixed frames reached.
    */
   private static final int mixForwardStereo(int linearOff, byte[] src, int[] dest, int srcPos, int destOff, int leftVol, int rightVol, int span, int destEnd, int srcLimit, RawSoundStream story) {
      // The stereo counterpart of mixForwardPlain: whole samples, constant left and right gains,
      // interleaved output.
      int s1 = srcPos >> 8;
      int limit = srcLimit >> 8;
      int srcLeftVal = leftVol << 2;
      int srcRightVal = rightVol << 2;
      // c is the frame where the source reaches the limit, capped at the output end.
      int c = destOff + limit - s1;
      if (c > destEnd) {
         c = destEnd;
      }
      int destPos = destOff << 1;
      int n = c << 1;
      // Subtracting 6 from the end index lets the unrolled loop write four frames, 8 ints, only
      // while they all fit before c.
      n -= 6;
      while (destPos < n) {
         byte smp = src[s1++];
         dest[destPos++] += smp * srcLeftVal;
         dest[destPos++] += smp * srcRightVal;
         smp = src[s1++];
         dest[destPos++] += smp * srcLeftVal;
         dest[destPos++] += smp * srcRightVal;
         smp = src[s1++];
         dest[destPos++] += smp * srcLeftVal;
         dest[destPos++] += smp * srcRightVal;
         smp = src[s1++];
         dest[destPos++] += smp * srcLeftVal;
         dest[destPos++] += smp * srcRightVal;
      }
      // Restoring the true end lets the second loop write the remaining frames one at a time.
      n += 6;
      while (destPos < n) {
         byte smp = src[s1++];
         dest[destPos++] += smp * srcLeftVal;
         dest[destPos++] += smp * srcRightVal;
      }
      story.position = s1 << 8;
      return destPos >> 1;
   }

   /**
    * Mixes whole samples backwards into a stereo buffer at constant gains.
    *
    * @return The number of mixed frames reached.
    */
   private static final int mixReverseStereo(int linearOff, byte[] src, int[] dest, int srcPos, int destOff, int leftVol, int rightVol, int span, int destEnd, int srcLimit, RawSoundStream story) {
      int s1 = srcPos >> 8;
      int limit = srcLimit >> 8;
      int srcLeftVal = leftVol << 2;
      int srcRightVal = rightVol << 2;
      // Backwards, frames cover indices from s1 down to the limit's index inclusive.
      int c = destOff + s1 - (limit - 1);
      if (c > destEnd) {
         c = destEnd;
      }
      int destPos = destOff << 1;
      int n = c << 1;
      n -= 6;
      while (destPos < n) {
         byte smp = src[s1--];
         dest[destPos++] += smp * srcLeftVal;
         dest[destPos++] += smp * srcRightVal;
         smp = src[s1--];
         dest[destPos++] += smp * srcLeftVal;
         dest[destPos++] += smp * srcRightVal;
         smp = src[s1--];
         dest[destPos++] += smp * srcLeftVal;
         dest[destPos++] += smp * srcRightVal;
         smp = src[s1--];
         dest[destPos++] += smp * srcLeftVal;
         dest[destPos++] += smp * srcRightVal;
      }
      n += 6;
      while (destPos < n) {
         byte smp = src[s1--];
         dest[destPos++] += smp * srcLeftVal;
         dest[destPos++] += smp * srcRightVal;
      }
      story.position = s1 << 8;
      return destPos >> 1;
   }

   /**
    * Mixes whole samples forwards into a stereo buffer while ramping the gains.
    *
    * @return The number of mixed frames reached.
    */
   private static final int mixForwardStereoRamped(int linearOff, byte[] src, int[] dest, int srcPos, int destOff, int leftVol, int rightVol, int leftVolDt, int rightVolDt, int span, int destEnd, int srcLimit, RawSoundStream story) {
      int s1 = srcPos >> 8;
      int limit = srcLimit >> 8;
      int srcLeftVal = leftVol << 2;
      int srcRightVal = rightVol << 2;
      // The gain steps are scaled by 4 to match the scaled gains they are added to.
      int leftVolDt4 = leftVolDt << 2;
      int rightVolDt4 = rightVolDt << 2;
      int c = destOff + limit - s1;
      if (c > destEnd) {
         c = destEnd;
      }
      // The mono volume is moved by the same number of steps, so it stays in line if the stereo
      // flag changes.
      story.volume += story.volumeStep * (c - destOff);
      int destPos = destOff << 1;
      int n = c << 1;
      n -= 6;
      while (destPos < n) {
         byte smp = src[s1++];
         dest[destPos++] += smp * srcLeftVal;
         srcLeftVal += leftVolDt4;
         dest[destPos++] += smp * srcRightVal;
         srcRightVal += rightVolDt4;
         smp = src[s1++];
         dest[destPos++] += smp * srcLeftVal;
         srcLeftVal += leftVolDt4;
         dest[destPos++] += smp * srcRightVal;
         srcRightVal += rightVolDt4;
         smp = src[s1++];
         dest[destPos++] += smp * srcLeftVal;
         srcLeftVal += leftVolDt4;
         dest[destPos++] += smp * srcRightVal;
         srcRightVal += rightVolDt4;
         smp = src[s1++];
         dest[destPos++] += smp * srcLeftVal;
         srcLeftVal += leftVolDt4;
         dest[destPos++] += smp * srcRightVal;
         srcRightVal += rightVolDt4;
      }
      n += 6;
      while (destPos < n) {
         byte smp = src[s1++];
         dest[destPos++] += smp * srcLeftVal;
         srcLeftVal += leftVolDt4;
         dest[destPos++] += smp * srcRightVal;
         srcRightVal += rightVolDt4;
      }
      // The stepped gains return to the internal scale by undoing the times-4 factor.
      story.leftGain = srcLeftVal >> 2;
      story.rightGain = srcRightVal >> 2;
      story.position = s1 << 8;
      return destPos >> 1;
   }

   /**
    * Mixes whole samples backwards into a stereo buffer while ramping the gains.
    *
    * @return The number of mixed frames reached.
    */
   private static final int mixReverseStereoRamped(int linearOff, byte[] src, int[] dest, int srcPos, int destOff, int leftVol, int rightVol, int leftVolDt, int rightVolDt, int span, int destEnd, int srcLimit, RawSoundStream story) {
      int s1 = srcPos >> 8;
      int limit = srcLimit >> 8;
      int srcLeftVal = leftVol << 2;
      int srcRightVal = rightVol << 2;
      int leftVolDt4 = leftVolDt << 2;
      int rightVolDt4 = rightVolDt << 2;
      // Mirrors mixForwardStereoRamped with the source index moving down; the frame count runs
      // from s1 down to the limit index inclusive.
      int c = destOff + s1 - (limit - 1);
      if (c > destEnd) {
         c = destEnd;
      }
      // The mono volume steps once per frame mixed here.
      story.volume += story.volumeStep * (c - destOff);
      int destPos = destOff << 1;
      int n = c << 1;
      n -= 6;
      while (destPos < n) {
         byte smp = src[s1--];
         dest[destPos++] += smp * srcLeftVal;
         srcLeftVal += leftVolDt4;
         dest[destPos++] += smp * srcRightVal;
         srcRightVal += rightVolDt4;
         smp = src[s1--];
         dest[destPos++] += smp * srcLeftVal;
         srcLeftVal += leftVolDt4;
         dest[destPos++] += smp * srcRightVal;
         srcRightVal += rightVolDt4;
         smp = src[s1--];
         dest[destPos++] += smp * srcLeftVal;
         srcLeftVal += leftVolDt4;
         dest[destPos++] += smp * srcRightVal;
         srcRightVal += rightVolDt4;
         smp = src[s1--];
         dest[destPos++] += smp * srcLeftVal;
         srcLeftVal += leftVolDt4;
         dest[destPos++] += smp * srcRightVal;
         srcRightVal += rightVolDt4;
      }
      n += 6;
      while (destPos < n) {
         byte smp = src[s1--];
         dest[destPos++] += smp * srcLeftVal;
         srcLeftVal += leftVolDt4;
         dest[destPos++] += smp * srcRightVal;
         srcRightVal += rightVolDt4;
      }
      story.leftGain = srcLeftVal >> 2;
      story.rightGain = srcRightVal >> 2;
      story.position = s1 << 8;
      return destPos >> 1;
   }
}
