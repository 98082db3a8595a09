/**
 * Carries colour adjustment values and copies them between instances, and hosts two static
 * helpers: one fills the shared Palette.hslToRgb table with gamma-corrected RGB for every packed
 * HSL index, the other sets up an interface component to show the local player's model. Only hue,
 * saturation, lightness, blend, shift and alpha travel through copyWith and copyFrom; gamma, bias,
 * contrast, tint and spare are not copied. buildPalette, copyWith, applyPlayerDefinition and a
 * copying copyFrom each bump their own static counter.
 */
final class ColourState {

   int shift;
   int spare;
   static int copyCount = 0;
   int gamma;
   int bias;
   /**
    * These defaults of 128 hold only for the one-argument constructor; the private six-argument
    * one overwrites lightness and saturation.
    */
   int lightness = 128;
   int contrast;
   int saturation = 128;
   static int applyCount = 0;
   int hue;
   int blend;
   int tint;
   int alpha;
   static int cloneCount = 0;
   static int setCount = 0;
   /** Component selected in the interface editor view (drawn whatever its parent). */
   static InterfaceDefinition selectedInterface;

   // Fills the shared HSL-to-RGB table once, using a slightly randomised gamma.
   static final void buildPalette(int mode) {
      ++copyCount;
      // The table is built only while it is null, so later calls leave an existing table as it is.
      if(Palette.hslToRgb == null) {
         Palette.hslToRgb = new int[65536];
         // Only a mode below -116 fills the entries; otherwise the array stays all zeros, and
         // because it is no longer null later calls will not fill it either.
         if(mode < -116) {
            // The gamma exponent lies between 0.685 and 0.715, so two runs give slightly different
            // tables.
            double exponent = -0.015D + Math.random() * 0.03D + 0.7D;

            for(int index = 0; index < 65536; ++index) {
               // Bits 10 to 15 of the index give 64 hue steps offset by 1/128, bits 7 to 9 give
               // saturation plus 1/16, and bits 0 to 6 give lightness in 128 steps.
               double hue = (double)((index & 0xfee6) >> 10) / 64.0D + 0.0078125D;
               double sat = (double)(index >> 7 & 7) / 8.0D + 0.0625D;
               double light = (double)(index & 0x7f) / 128.0D;
               double r = light;
               double g = light;
               double b = light;
               if(sat != 0.0D) {
                  double q;
                  // With lightness 0, q and p are both 0, so every channel is 0 and those entries
                  // are black.
                  if(light < 0.5D) {
                     q = light * (1.0D + sat);
                  } else {
                     q = light + sat - light * sat;
                  }

                  double p = 2.0D * light - q;
                  // Each channel samples the hue a third of a turn apart, wrapped back into 0..1;
                  // tR wraps here and tB wraps below.
                  double tR = hue + 0.3333333333333333D;
                  if(tR > 1.0D) {
                     --tR;
                  }

                  double tG = hue;
                  double tB = hue - 0.3333333333333333D;
                  if(6.0D * tG < 1.0D) {
                     g = p + (q - p) * 6.0D * tG;
                  } else if(2.0D * tG < 1.0D) {
                     g = q;
                  } else if(3.0D * tG < 2.0D) {
                     g = (q - p) * (0.6666666666666666D - tG) * 6.0D + p;
                  } else {
                     g = p;
                  }

                  if(tB < 0.0D) {
                     ++tB;
                  }

                  if(6.0D * tR < 1.0D) {
                     r = p + 6.0D * (q - p) * tR;
                  } else if(2.0D * tR < 1.0D) {
                     r = q;
                  } else if(3.0D * tR < 2.0D) {
                     r = (q - p) * (0.6666666666666666D - tR) * 6.0D + p;
                  } else {
                     r = p;
                  }

                  if(6.0D * tB < 1.0D) {
                     b = p + 6.0D * (q - p) * tB;
                  } else if(2.0D * tB < 1.0D) {
                     b = q;
                  } else if(3.0D * tB < 2.0D) {
                     b = p + 6.0D * ((q - p) * (0.6666666666666666D - tB));
                  } else {
                     b = p;
                  }
               }

               // Lightness is at most 127/128 and saturation at most 0.9375, so each channel stays
               // below 1 and scales to 0..255; the packed value is 0xRRGGBB.
               int red = (int)(Math.pow(r, exponent) * 256.0D);
               int green = (int)(Math.pow(g, exponent) * 256.0D);
               int blue = (int)(Math.pow(b, exponent) * 256.0D);
               Palette.hslToRgb[index] = blue + (green << 8) + (red << 16);
            }
         }
      }

   }

   final ColourState copyWith(int key) {
      ++cloneCount;
      // Any key other than 65536 returns null instead of a copy.
      return key != 65536?null:new ColourState(this.hue, this.saturation, this.lightness, this.blend, this.shift, this.alpha);
   }

   static final void applyPlayerDefinition(InterfaceDefinition definition, byte pad) {
      // (pad - 53) / 55 is zero for pad from -1 to 107, and those values throw ArithmeticException
      // before the counter moves.
      int offset = -125 % ((pad - 53) / 55);
      ++setCount;
      // Only components whose scriptSlot equals ContentTypes.localPlayerModel are changed; all
      // others pass through untouched.
      if(definition.scriptSlot == ContentTypes.localPlayerModel) {
         // With no display name the model and name hash are zeroed and the other fields keep their
         // previous values.
         if(GameWorld.myPlayer.displayName == null) {
            definition.modelId = 0;
            definition.playerNameHash = 0;
         } else {
            definition.zoom = 150;
            // The sine swings between -256 and 256 and the mask keeps 11 bits, so negative values
            // wrap: a sine of -0.5 gives -128 & 2047 = 1920.
            definition.rotationY = (int)(Math.sin((double)GameClock.defaultCounter / 40.0D) * 256.0D) & 2047;
            definition.modelType = 5;
            definition.modelId = ClientGlobals.clientPlayerIndex;
            definition.playerNameHash = NameHasher.hashName(-123, GameWorld.myPlayer.displayName);
            definition.animationId = GameWorld.myPlayer.thirdAnimationId;
            definition.animationFrame = 0;
            definition.standAnimationId = GameWorld.myPlayer.standAnimationId;
            definition.moveAnimationId = GameWorld.myPlayer.moveAnimationId;
         }
      }

   }

   final void copyFrom(ColourState source, int threshold) {
      // A threshold below 34 copies nothing and leaves applyCount unchanged.
      if(threshold >= 34) {
         this.shift = source.shift;
         ++applyCount;
         this.lightness = source.lightness;
         this.alpha = source.alpha;
         this.blend = source.blend;
         this.hue = source.hue;
         this.saturation = source.saturation;
      }
   }

   ColourState(int i) {
        hue = i;
    }

   private ColourState(int hue, int saturation, int lightness, int blend, int shift, int alpha) {
        this.blend = blend;
        this.alpha = alpha;
        this.shift = shift;
        this.saturation = saturation;
        this.hue = hue;
        this.lightness = lightness;
    }
}
