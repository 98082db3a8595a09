/*
 * Draws strings that contain <tag> markup onto a display target, in plain, centered,
 * right-aligned, wave, jittered and word-wrapped forms. Each public draw method first calls
 * resetState, which sets the base color and shadow in shared static fields
 * (ColorState.unusedCount, DisplayState.shadowColor, SettingsStore.lastIndex,
 * ActiveModel.activeModelId, TileMinX.spaceAdvance). It then passes the string to drawTaggedLine
 * or drawTaggedRuns. These walk the string one character at a time, let applyTag change the shared
 * style, and hand each glyph to the abstract methods supplied by subclasses. Widths, kerning,
 * padding, line splitting and truncation come from the CameraMap; strike-through and underline
 * spans go to the DisplayTarget. Because the style lives in static fields, tag state set during
 * one call lasts until the next resetState.
 */
import java.util.Random;

abstract class TextRenderer {
   /**
    * Each *Count field is incremented once per call of the method it is named after.
    */
   static int drawTextFlagsCount = 0;
   static int drawSeededTextCount = 0;
   static CacheHolder cacheHolder = new CacheHolder();
   static int drawWaveCenteredCount = 0;
   static int drawShadowCenteredCount = 0;
   /**
    * Receives the strike-through and underline spans through drawPixelSpan.
    */
   private DisplayTarget canvas;
   static int resetStateCount = 0;
   static int readEntryCount = 0;
   /**
    * Only written by drawTaggedRuns, which sets it to -38 when its guard argument is above -122.
    */
   static int sendCoordLocalX = 0;
   static int rightAlignedCount = 0;
   static int drawWaveDualCount = 0;
   static int setSpaceWidthCount = 0;
   /**
    * Set to null by clearStatics.
    */
   static OutgoingPacket opcode6Packet = new OutgoingPacket(6, 0);
   /**
    * Supplies the font metrics used by every draw method: lineHeight, padTop and padBottom,
    * per-character width and kerning, string width, line splitting and truncation.
    */
   private CameraMap cameraMap;
   static int drawWaveScaledCount = 0;
   static int taggedCount = 0;
   static int drawLineCount = 0;
   /**
    * Set to null by clearStatics.
    */
   static OutgoingPacket commandPacket = new OutgoingPacket(79, 8);
   static int measureWidgetTextCount = 0;
   static int drawWrappedTextCount = 0;
   static int drawTextCount = 0;
   static int drawRunCount = 0;
   static int drawWrappedAlignedCount = 0;
   static int drawWrappedSeededCount = 0;

   final void drawWaveCentered(
      int phase,
      boolean flag,
      int color,
      String text,
      int shadow,
      int centerX,
      int y
   ) {
      drawWaveCenteredCount++;
      if (text != null) {
         this.resetState(shadow, color, 1);
         int length = text.length();
         // Holds one vertical offset per visible position; sizing it to the string length leaves
         // enough room, because tags use up no positions.
         int[] offsetsY = new int[length];
         if (flag) {
            this.drawWrappedTextAligned(null, 41, 6, -83, null, (byte)94, -55, 82, 93, null, null, -29, 78, -85, -49, -64);
         }

         for (int index = 0; index < length; index++) {
            // Each offset is 5·sin(phase/5 + index/2) truncated toward zero, so it stays within
            // -5..5 and the wave moves as phase grows; for example phase 0 and index 1 give
            // 5·sin(0.5) ≈ 2.40, which becomes 2.
            offsetsY[index] = (int)(5.0 * Math.sin(phase / 5.0 + index / 2.0));
         }

         // The start x is centerX minus half the measured width, which centers the text.
         this.drawTaggedRuns(
            null, y, -(this.cameraMap.measureString(-23728, text) / 2) + centerX, offsetsY, -126, null, null, text
         );
      }
   }

   final void drawShadowCentered(int centerX, int shadow, String text, int y, int color, int guard) {
      drawShadowCenteredCount++;
      if (text != null) {
         this.resetState(shadow, color, 1);
         if (guard != -28812) {
            this.drawRightAligned(null, 24, 80, 10, (byte)-87, 49);
         }

         // The start x is centerX minus half the measured width; for example centerX 100 and width
         // 40 start the text at 80.
         this.drawTaggedLine(
            null, null, 0, null, centerX + -(this.cameraMap.measureString(-23728, text) / 2), text, 0, y, (byte)-32
         );
      }
   }

   final void drawRightAligned(String text, int shadow, int y, int rightX, byte guard, int color) {
      rightAlignedCount++;
      if (text != null) {
         int opaqueGuard = 14 % ((guard - 55) / 46);
         this.resetState(shadow, color, 1);
         // The start x is rightX minus the full measured width, so the text ends at rightX; for
         // example rightX 200 and width 50 start it at 150.
         this.drawTaggedLine(null, null, 0, null, -this.cameraMap.measureString(-23728, text) + rightX, text, 0, y, (byte)-32);
      }
   }

   // Draws one line, parsing <tag> markup: entities become characters, img= draws an icon, other tags change the style.
   private final void drawTaggedLine(
      CacheBase font, int[] iconHeights, int drawMode, Sprite[] icons, int x, String text, int drawParam, int y, byte guard
   ) {
      drawLineCount++;
      // Callers pass the baseline. Subtracting lineHeight gives the glyph top, and the icon and
      // underline positions add lineHeight back.
      y -= this.cameraMap.lineHeight;
      // Holds the index of the last unclosed '<', or -1 outside a tag; characters are skipped
      // while it is set.
      int tagStart = -1;
      if (guard != -32) {
         this.drawSeededText(72, -128, null, null, 92, null, -34, null, -119, (byte)37);
      }

      // Holds the previous drawn character for kerning. It is -1 at the start of the line and
      // after an icon, so no kerning is applied there.
      int previousChar = -1;
      int length = text.length();

      for (int index = 0; length > index; index++) {
         char c = (char)(CharMapper.mapChar(text.charAt(index), guard + 2206) & 255);
         if (c == '<') {
            tagStart = index;
         } else {
            if (c == '>' && tagStart != -1) {
               // Gives the tag text without its brackets; for example "<col=ff0000>" gives
               // "col=ff0000".
               String tag = text.substring(1 + tagStart, index);
               tagStart = -1;
               // An entity tag yields a single character, which falls through and is drawn like
               // plain text because tagStart is already -1.
               if (tag.equals("lt")) {
                  c = '<';
               } else if (tag.equals("gt")) {
                  c = '>';
               } else if (tag.equals("nbsp")) {
                  c = 160;
               } else if (tag.equals("shy")) {
                  c = 173;
               } else if (tag.equals("times")) {
                  c = 215;
               } else if (tag.equals("euro")) {
                  c = 8364;
               } else if (tag.equals("copy")) {
                  c = 169;
               } else if (tag.equals("reg")) {
                  c = 174;
               } else if (!tag.startsWith("img=")) {
                  this.applyTag((byte)-103, tag);
                  continue;
               } else {
                  try {
                     // For img=N, icons[N] is drawn with its bottom on the baseline. The height
                     // comes from iconHeights[N] when that array is given, otherwise from
                     // icon.a().
                     int iconIndex = IntParser.parseIndex(tag.substring(4), 0);
                     Sprite icon = icons[iconIndex];
                     int iconHeight = iconHeights == null ? icon.a() : iconHeights[iconIndex];
                     // When the current color's alpha byte is not fully set, the icon is drawn
                     // with that alpha combined with RGB 16777215; otherwise it is drawn with
                     // fixed arguments.
                     if ((-16777216 & ColorState.unusedCount) != -16777216) {
                        icon.I(x, this.cameraMap.lineHeight + y + -iconHeight, 0, 16777215 | ColorState.unusedCount & -16777216, 1);
                     } else {
                        icon.I(x, this.cameraMap.lineHeight + y + -iconHeight, 1, 0, 1);
                     }

                     previousChar = -1;
                     x += icons[iconIndex].AA();
                     continue;
                  } catch (Exception e) {
                     // Any exception while parsing the index or drawing the icon skips the tag
                     // without drawing.
                     continue;
                  }
               }
            }

            // Reached for plain characters and entities, and also for a '>' with no open tag,
            // which is drawn as itself.
            if (tagStart == -1) {
               if (previousChar != -1) {
                  x += this.cameraMap.charAdvance(c, previousChar, guard + 32);
               }

               if (c != ' ') {
                  // With a font, glyphs go through drawShadowedChar together with drawMode and
                  // drawParam; without one, they go through q. The shadow is drawn first, one
                  // pixel right and down, and only when the alpha byte of shadowColor is non-zero,
                  // so the main glyph lands on top of it.
                  if (font != null) {
                     if ((DisplayState.shadowColor & -16777216) != 0) {
                        this.drawShadowedChar(c, 1 + x, 1 + y, DisplayState.shadowColor, true, font, drawMode, drawParam);
                     }

                     this.drawShadowedChar(c, x, y, ColorState.unusedCount, false, font, drawMode, drawParam);
                  } else {
                     if ((DisplayState.shadowColor & -16777216) != 0) {
                        this.q(c, 1 + x, 1 + y, DisplayState.shadowColor, true);
                     }

                     this.q(c, x, y, ColorState.unusedCount, false);
                  }
               } else if (TileMinX.spaceAdvance > 0) {
                  NoiseSampler.sampleCounter += TileMinX.spaceAdvance;
                  x += NoiseSampler.sampleCounter >> 8;
                  NoiseSampler.sampleCounter &= 255;
               }

               // The width is added after drawing, and it is also the length of the strike-through
               // and underline spans.
               int width = this.cameraMap.charWidth(c, false);
               if (SettingsStore.lastIndex != -1) {
                  // While a str tag is active, a strike-through is drawn 70% of the line height
                  // below the top, in the color held in SettingsStore.lastIndex; for example
                  // lineHeight 12 gives an offset of 8.
                  this.canvas.drawPixelSpan(1, width, (int)((double)this.cameraMap.lineHeight * 0.7) + y, SettingsStore.lastIndex, x);
               }

               if (~ActiveModel.activeModelId != 0) {
                  // ~id != 0 means the underline is on. It is drawn one pixel below the baseline,
                  // and with guard -32 the first argument works out to 1, the same as for the
                  // strike-through.
                  this.canvas.drawPixelSpan(guard ^ 0xffffffe1, width, 1 + this.cameraMap.lineHeight + y, ActiveModel.activeModelId, x);
               }

               previousChar = c;
               x += width;
            }
         }
      }
   }

   final void drawWaveScaled(
      int phase, int centerX, int color, int fade, int y, String text, int shadow, int startIndex
   ) {
      drawWaveScaledCount++;
      if (text != null) {
         this.resetState(shadow, color, 1);
         // The amplitude drops by 1 pixel per 8 of fade, from 7 at fade 0 down to 0 at fade 56 and
         // beyond; for example fade 20 gives 4.5.
         double amplitude = 7.0 - fade / 8.0;
         if (amplitude < 0.0) {
            amplitude = 0.0;
         }

         int length = text.length();
         int[] offsetsY = new int[length];

         // Positions before startIndex keep an offset of 0. Unlike drawWaveCentered, phase is
         // added to the angle directly, without dividing by 5.
         for (int index = startIndex; length > index; index++) {
            offsetsY[index] = (int)(amplitude * Math.sin(phase + index / 1.5));
         }

         this.drawTaggedRuns(
            null, y, centerX - this.cameraMap.measureString(startIndex ^ 0xffffa350, text) / 2, offsetsY, startIndex ^ 0xffffff84, null, null, text
         );
      }
   }

   final int drawWrappedText(
      int verticalAlign,
      int[] iconHeights,
      int maxLines,
      int drawParam,
      int horizontalAlign,
      int drawMode,
      CacheBase font,
      Sprite[] icons,
      String text,
      int height,
      int top,
      int left,
      byte guard,
      int shadow,
      int lineSpacing,
      int color,
      int width
   ) {
      drawWrappedTextCount++;
      // A null text draws nothing and reports zero lines.
      if (text == null) {
         return 0;
      } else {
         // With guard -50 the mode argument works out to 1, which gives the full reset.
         this.resetState(shadow, color, guard ^ 0xFFFFFFCF);
         // A lineSpacing of 0 means the font's lineHeight is used.
         if (lineSpacing == 0) {
            lineSpacing = this.cameraMap.lineHeight;
         }

         int[] widths;
         // Null widths are passed to splitLines only when height is below one line plus both
         // paddings and also below two lines. For example, with spacing 12 and paddings 2 and 2,
         // height 15 gives null and height 20 gives {width}.
         if (height < lineSpacing + (this.cameraMap.padTop - -this.cameraMap.padBottom) && height < lineSpacing + lineSpacing) {
            widths = null;
         } else {
            widths = new int[]{width};
         }

         // splitLines fills the shared TextLines.lines array and returns the line count, and the
         // loop below reads the lines from that array.
         int lineCount = this.cameraMap.splitLines(text, TextLines.lines, icons, widths, 115);
         // A maxLines of -1 means as many lines as fit in height, and at least one; for example
         // height 50 with spacing 12 gives 4.
         if (maxLines == -1) {
            maxLines = height / lineSpacing;
            if (maxLines <= 0) {
               maxLines = 1;
            }
         }

         // When the limit is reached, the last allowed line is shortened to width by truncateLine
         // and any later lines are dropped. A maxLines of 0 skips this step.
         if (maxLines > 0 && maxLines <= lineCount) {
            TextLines.lines[maxLines - 1] = this.cameraMap.truncateLine(TextLines.lines[maxLines - 1], width, icons, (byte)-128);
            lineCount = maxLines;
         }

         // Mode 3 spreads the lines apart. A single line has nothing to spread, so it is centered
         // instead.
         if (verticalAlign == 3 && lineCount == 1) {
            verticalAlign = 1;
         }

         int lineY;
         // lineY is the baseline of the first line. Mode 0 places it at top + padTop.
         if (verticalAlign == 0) {
            lineY = this.cameraMap.padTop + top;
         } else if (verticalAlign == 1) {
            // Mode 1 centers the block. For example top 0, height 100, paddings 2 and 3, spacing
            // 12 and 3 lines give 2 + (95 - 24) / 2 = 37.
            lineY = top
               + (
                  this.cameraMap.padTop
                     - -(
                        (
                              -((-1 + lineCount) * lineSpacing)
                                 + (-this.cameraMap.padBottom + height)
                                 + -this.cameraMap.padTop
                           )
                           / 2
                     )
               );
         } else if (verticalAlign == 2) {
            // Mode 2 places the last baseline at top + height - padBottom.
            lineY = -this.cameraMap.padBottom + (top - -height + -(lineSpacing * (lineCount - 1)));
         } else {
            // Any other mode splits the free space into lineCount + 1 equal gaps and clamps a
            // negative result to 0. For example height 100, paddings 2 and 3, spacing 12 and 3
            // lines give (100 - 24 - 5) / 4 = 17, so the spacing becomes 29 and the first baseline
            // is top + 19.
            int extraSpacing = (-((lineCount - 1) * lineSpacing) + height - (this.cameraMap.padTop + this.cameraMap.padBottom)) / (1 + lineCount);
            if (extraSpacing < 0) {
               extraSpacing = 0;
            }

            lineSpacing += extraSpacing;
            lineY = extraSpacing + (this.cameraMap.padTop + top);
         }

         if (guard != -50) {
            this.drawTextFlags(115, -66, null, null, null, 62, (byte)-93, -94);
         }

         for (int line = 0; line < lineCount; line++) {
            // Horizontal modes: 0 draws at left, 1 centers within width, 2 right-aligns within
            // width, and any other value justifies.
            if (horizontalAlign == 0) {
               this.drawTaggedLine(font, iconHeights, drawMode, icons, left, TextLines.lines[line], drawParam, lineY, (byte)-32);
            } else if (horizontalAlign != 1) {
               if (horizontalAlign != 2) {
                  if (line != lineCount - 1) {
                     // Each line except the last is justified. spaceAdvance is set to fill the
                     // width before drawing and reset to 0 afterwards, so the next line is not
                     // stretched.
                     this.setSpaceWidth(width, -105, TextLines.lines[line]);
                     this.drawTaggedLine(font, iconHeights, drawMode, icons, left, TextLines.lines[line], drawParam, lineY, (byte)-32);
                     TileMinX.spaceAdvance = 0;
                  } else {
                     this.drawTaggedLine(font, iconHeights, drawMode, icons, left, TextLines.lines[line], drawParam, lineY, (byte)-32);
                  }
               } else {
                  // A right-aligned line starts at left + width minus its measured width.
                  this.drawTaggedLine(
                     font,
                     iconHeights,
                     drawMode,
                     icons,
                     left + (width - this.cameraMap.measureString(-23728, TextLines.lines[line])),
                     TextLines.lines[line],
                     drawParam,
                     lineY,
                     (byte)-32
                  );
               }
            } else {
               // With guard -50, the first argument to measureString is -23728, the same value
               // used elsewhere. For example width 100 and a 60-pixel line start the line at left
               // + 20.
               this.drawTaggedLine(
                  font,
                  iconHeights,
                  drawMode,
                  icons,
                  left + (width - this.cameraMap.measureString(guard - 23678, TextLines.lines[line])) / 2,
                  TextLines.lines[line],
                  drawParam,
                  lineY,
                  (byte)-32
               );
            }

            // Returns the number of lines drawn, after any truncation to maxLines.
            lineY += lineSpacing;
         }

         return lineCount;
      }
   }

   static final int measureWidgetText(MenuEntry source, int guard) {
      measureWidgetTextCount++;
      // Starts from the entry's description text and appends a list of ids chosen according to
      // typeCode.
      String text = TargetText.describeTarget(guard ^ 0xffff8137, source);
      int[] values = null;
      if (!LoadState.isInteractive(source.typeCode, 21284)) {
         if (source.altCode != -1) {
            // For non-interactive entries with an altCode, the ids come from the item definition
            // for altCode.
            values = InterfaceRenderer.locLoader.getItemDefinition(-1, source.altCode).modelIds;
         } else if (SpellTargets.isSpell(source.typeCode, false)) {
            // For type codes that SpellTargets.isSpell accepts, the key is looked up in
            // NpcStore.npcTable; if there is no entry, values stays null.
            NpcNode entry = (NpcNode)NpcStore.npcTable.get(31, (int)source.key);
            if (entry != null) {
               ObjectDefinition definition = entry.npc.definition;
               if (definition.childIds != null) {
                  // Definitions that have childIds are replaced by the child chosen through the
                  // varp cache. A null child leaves values null.
                  definition = definition.getChildDefinition(SlotHolderG.varpCache, (byte)-32);
               }

               if (definition != null) {
                  values = definition.altModelIds;
               }
            }
         } else if (ActiveToken.isSpecialOpcode(source.typeCode, -17)) {
            Object unusedEntry = null;
            LocDefinition definition;
            // Type 1006 uses the whole key as the id. The other special codes take the id from
            // bits 32 to 62 of the key.
            if (source.typeCode == 1006) {
               definition = ClearKeyEvents.definitionCache.loadEntry((int)source.key, (byte)82);
            } else {
               definition = ClearKeyEvents.definitionCache.loadEntry((int)(0x7fffffffL & source.key >>> 32), (byte)81);
            }

            if (definition.childIds != null) {
               definition = definition.getChild(guard ^ 0x7eb8, SlotHolderG.varpCache);
            }

            if (definition != null) {
               values = definition.modelIds;
            }
         }
      } else {
         // Interactive type codes use the item definition for the entry's key.
         values = InterfaceRenderer.locLoader.getItemDefinition(-1, (int)source.key).modelIds;
      }

      if (values != null) {
         text = text + HashTable.formatIds(0, values);
      }

      // Measures the full label, including any appended ids.
      int width = Fonts.metrics.measureText(SpriteCache.sprites, (byte)-102, text);
      if (guard != -32441) {
         opcode6Packet = null;
      }

      if (source.hasIcon) {
         // Entries with an icon add 4 pixels plus CameraYaw.sprite.QA().
         width += 4 + CameraYaw.sprite.QA();
      }

      return width;
   }

   public static void clearStatics(int guard) {
      opcode6Packet = null;
      cacheHolder = null;
      commandPacket = null;
      if (guard != -33) {
         measureWidgetText(null, 62);
      }
   }

   static final SceneEntityExt readEntry(StreamBuffer buffer, int guard) {
      readEntryCount++;
      // A guard above -45 returns null without reading anything from the buffer.
      if (guard > -45) {
         return null;
      } else {
         // Reads a spawn record, then two ints and an unsigned short, in that order; the field
         // order in the stream has to match.
         SpawnRecord base = NamedQueueEntry.decodeSpawn(buffer, 18236);
         int firstValue = buffer.readInt();
         int secondValue = buffer.readInt();
         int shortValue = buffer.readUnsignedShort();
         return new SceneEntityExt(base.model, base.animation, base.sceneX, base.sceneY, base.level, base.sizeX, base.sizeY, firstValue, secondValue, shortValue);
      }
   }

   // Spreads the leftover line width over the spaces outside tags, in 8.8 fixed point, for justified text.
   private final void setSpaceWidth(int width, int guard, String text) {
      setSpaceWidthCount++;
      int opaqueGuard = -68 % ((-43 - guard) / 40);
      int spaces = 0;
      boolean insideTag = false;

      // Only spaces outside <...> are counted, because only those are stretched by the draw loop.
      for (int index = 0; text.length() > index; index++) {
         char c = text.charAt(index);
         if (c == '<') {
            insideTag = true;
         } else if (c == '>') {
            insideTag = false;
         } else if (!insideTag && c == ' ') {
            spaces++;
         }
      }

      if (spaces > 0) {
         // The extra width goes into an 8.8 fixed-point value, for example width 200, measured 170
         // and 4 spaces give (30 << 8) / 4 = 1920, which is 7.5 px per space. With no spaces, the
         // existing value is left unchanged.
         TileMinX.spaceAdvance = (-this.cameraMap.measureString(-23728, text) + width << 8) / spaces;
      }
   }

   final int drawSeededText(
      int x, int seed, String text, Sprite[] icons, int shadow, int[] iconHeights, int color, Random random, int y, byte guard
   ) {
      drawSeededTextCount++;
      if (text == null) {
         return 0;
      } else {
         // Seeding the Random means the same seed always gives the same alpha and the same
         // offsets.
         random.setSeed(seed);
         // The alpha is 192..223, taken from the low 5 bits of the first random int, and is
         // applied to the RGB of both the color and the shadow.
         int alpha = (31 & random.nextInt()) + 192;
         this.resetState(alpha << 24 | 16777215 & shadow, color & 16777215 | alpha << 24, 1);
         int length = text.length();
         if (guard != -89) {
            this.canvas = null;
         }

         int[] offsetsX = new int[length];
         int jitter = 0;

         // offsetsX[i] is the number of jitter steps taken before position i. Each position adds a
         // step when the low two bits are zero, about one time in four, so later characters drift
         // further right.
         for (int index = 0; length > index; index++) {
            offsetsX[index] = jitter;
            if ((3 & random.nextInt()) == 0) {
               jitter++;
            }
         }

         this.drawTaggedRuns(icons, y, x, null, guard ^ 37, offsetsX, iconHeights, text);
         // Returns the total drift; drawWrappedSeeded adds the same total to the measured width.
         return jitter;
      }
   }

   private final void applyTag(byte guard, String tag) {
      try {
         // col= replaces only the RGB and keeps the current alpha byte; /col restores the RGB of
         // defaultColor.
         if (tag.startsWith("col=")) {
            ColorState.unusedCount = -16777216 & ColorState.unusedCount | 16777215 & InterfaceLoader.lookupInterfaceId(16, tag.substring(4), 0);
         } else if (tag.equals("/col")) {
            ColorState.unusedCount = CameraZoom.defaultColor & 16777215 | ColorState.unusedCount & -16777216;
         }

         // This second chain also runs for col tags, which match nothing in it. argb= sets all 32
         // bits of the color, including alpha.
         if (tag.startsWith("argb=")) {
            ColorState.unusedCount = InterfaceLoader.lookupInterfaceId(16, tag.substring(5), 103 + guard);
         } else if (tag.equals("/argb")) {
            ColorState.unusedCount = CameraZoom.defaultColor;
         } else if (tag.startsWith("str=")) {
            // str= turns strike-through on with the given RGB and the current alpha. A bare str
            // uses RGB 8388608, and /str turns it off with -1.
            SettingsStore.lastIndex = ColorState.unusedCount & -16777216 | InterfaceLoader.lookupInterfaceId(16, tag.substring(4), 0);
         } else if (tag.equals("str")) {
            SettingsStore.lastIndex = 8388608 | -16777216 & ColorState.unusedCount;
         } else if (tag.equals("/str")) {
            SettingsStore.lastIndex = -1;
         } else if (tag.startsWith("u=")) {
            // u= and u turn underlining on with the current alpha, and /u turns it off with -1.
            ActiveModel.activeModelId = -16777216 & ColorState.unusedCount | InterfaceLoader.lookupInterfaceId(16, tag.substring(2), 0);
         } else if (tag.equals("u")) {
            ActiveModel.activeModelId = ColorState.unusedCount & -16777216;
         } else if (tag.equals("/u")) {
            ActiveModel.activeModelId = -1;
         } else if (tag.equalsIgnoreCase("shad=-1")) {
            DisplayState.shadowColor = 0;
         } else if (tag.startsWith("shad=")) {
            DisplayState.shadowColor = -16777216 & ColorState.unusedCount | InterfaceLoader.lookupInterfaceId(16, tag.substring(5), 0);
         } else if (tag.equals("shad")) {
            DisplayState.shadowColor = ColorState.unusedCount & -16777216;
         } else if (tag.equals("/shad")) {
            // /shad restores the shadow given to the last resetState.
            DisplayState.shadowColor = RenderTargetState.decodeState;
         } else if (tag.equals("br")) {
            // br resets the color and shadow to the values of the current call; it does not start
            // a new line.
            this.resetState(RenderTargetState.decodeState, CameraZoom.defaultColor, 1);
         }

         if (guard != -103) {
            this.setSpaceWidth(-22, 108, null);
         }
      } catch (Exception e) {
      }

      taggedCount++;
   }

   // Sets the base text color and, for mode 1, clears strike, underline and spacing state and sets the shadow.
   private final void resetState(int shadow, int color, int mode) {
      CameraZoom.defaultColor = color;
      ColorState.unusedCount = color;
      resetStateCount++;
      // A shadow of -1 means none. It becomes 0, whose zero alpha byte stops shadows from being
      // drawn.
      if (~shadow == 0) {
         shadow = 0;
      }

      // Underlining is cleared in every mode, while strike-through, space stretching and shadow
      // are reset only in mode 1.
      ActiveModel.activeModelId = -1;
      if (mode == 1) {
         SettingsStore.lastIndex = -1;
         NoiseSampler.sampleCounter = 0;
         TileMinX.spaceAdvance = 0;
         // The call's shadow is kept in decodeState so that a /shad tag can restore it.
         RenderTargetState.decodeState = shadow;
         DisplayState.shadowColor = shadow;
      }
   }

   // Like drawTaggedLine, but shifts each character and icon by optional per-position offsets.
   private final void drawTaggedRuns(
      Sprite[] icons, int y, int x, int[] offsetsY, int guard, int[] offsetsX, int[] iconHeights, String text
   ) {
      y -= this.cameraMap.lineHeight;
      drawRunCount++;
      int tagStart = -1;
      int previousChar = -1;
      // Counts each drawn character, space, entity and icon, so the offsets follow visible
      // positions rather than string indices.
      int offsetIndex = 0;
      int length = text.length();

      for (int index = 0; index < length; index++) {
         char c = (char)(CharMapper.mapChar(text.charAt(index), 2174) & 255);
         if (c == '<') {
            tagStart = index;
         } else {
            if (c == '>' && tagStart != -1) {
               String tag = text.substring(tagStart + 1, index);
               tagStart = -1;
               if (tag.equals("lt")) {
                  c = '<';
               } else if (tag.equals("gt")) {
                  c = '>';
               } else if (tag.equals("nbsp")) {
                  c = 160;
               } else if (tag.equals("shy")) {
                  c = 173;
               } else if (tag.equals("times")) {
                  c = 215;
               } else if (tag.equals("euro")) {
                  c = 8364;
               } else if (tag.equals("copy")) {
                  c = 169;
               } else if (tag.equals("reg")) {
                  c = 174;
               } else if (!tag.startsWith("img=")) {
                  this.applyTag((byte)-103, tag);
                  continue;
               } else {
                  try {
                     int offsetX;
                     // An icon takes the offsets of its visible position, just like a character.
                     if (offsetsX == null) {
                        offsetX = 0;
                     } else {
                        offsetX = offsetsX[offsetIndex];
                     }

                     int offsetY;
                     if (offsetsY != null) {
                        offsetY = offsetsY[offsetIndex];
                     } else {
                        offsetY = 0;
                     }

                     offsetIndex++;
                     int iconIndex = IntParser.parseIndex(tag.substring(4), 0);
                     Sprite icon = icons[iconIndex];
                     int iconHeight = iconHeights == null ? icon.a() : iconHeights[iconIndex];
                     // Icons here are always drawn with fixed arguments, whatever the current
                     // alpha.
                     icon.I(x + offsetX, -iconHeight + y + this.cameraMap.lineHeight + offsetY, 1, 0, 1);
                     previousChar = -1;
                     x += icons[iconIndex].AA();
                     continue;
                  } catch (Exception e) {
                     continue;
                  }
               }
            }

            if (tagStart == -1) {
               // Kerning is applied only when a previous character exists.
               if (~previousChar != 0) {
                  x += this.cameraMap.charAdvance(c, previousChar, 0);
               }

               int offsetX;
               if (offsetsX == null) {
                  offsetX = 0;
               } else {
                  offsetX = offsetsX[offsetIndex];
               }

               int offsetY;
               if (offsetsY == null) {
                  offsetY = 0;
               } else {
                  offsetY = offsetsY[offsetIndex];
               }

               // Spaces are stretched exactly as in drawTaggedLine and also use up an offset
               // position.
               if (c == ' ') {
                  if (TileMinX.spaceAdvance > 0) {
                     NoiseSampler.sampleCounter += TileMinX.spaceAdvance;
                     x += NoiseSampler.sampleCounter >> 8;
                     NoiseSampler.sampleCounter &= 255;
                  }
               } else {
                  if ((DisplayState.shadowColor & -16777216) != 0) {
                     // The offsets shift only the glyphs. x advances without them, and the
                     // strike-through and underline spans stay at the unshifted position.
                     this.q(c, 1 + (x - -offsetX), 1 + y + offsetY, DisplayState.shadowColor, true);
                  }

                  this.q(c, x - -offsetX, y + offsetY, ColorState.unusedCount, false);
               }

               offsetIndex++;
               int width = this.cameraMap.charWidth(c, false);
               if (SettingsStore.lastIndex != -1) {
                  this.canvas.drawPixelSpan(1, width, (int)((double)this.cameraMap.lineHeight * 0.7) + y, SettingsStore.lastIndex, x);
               }

               if (~ActiveModel.activeModelId != 0) {
                  // This underline sits on the baseline itself, not one pixel below it as in
                  // drawTaggedLine.
                  this.canvas.drawPixelSpan(1, width, y + this.cameraMap.lineHeight, ActiveModel.activeModelId, x);
               }

               x += width;
               previousChar = c;
            }
         }
      }

      if (guard > -122) {
         sendCoordLocalX = -38;
      }
   }

   final void drawWaveDual(String text, byte guard, int y, int color, int shadow, int centerX, int phase) {
      drawWaveDualCount++;
      if (text != null) {
         this.resetState(shadow, color, 1);
         int length = text.length();
         // Draws only when guard is below -83.
         if (guard < -83) {
            int[] offsetsX = new int[length];
            int[] offsetsY = new int[length];

            for (int index = 0; length > index; index++) {
               // The two axes use different index rates. For example phase 0 and index 3 give an x
               // offset of 5·sin(0.6) ≈ 2 and a y offset of 5·sin(1.0) ≈ 4.
               offsetsX[index] = (int)(5.0 * Math.sin(index / 5.0 + phase / 5.0));
               offsetsY[index] = (int)(5.0 * Math.sin(phase / 5.0 + index / 3.0));
            }

            this.drawTaggedRuns(
               null,
               y,
               centerX - this.cameraMap.measureString(-23728, text) / 2,
               offsetsY,
               -127,
               offsetsX,
               null,
               text
            );
         }
      }
   }

   final void drawText(String text, int guard, int x, int color, int y, int shadow) {
      drawTextCount++;
      if (text != null) {
         this.resetState(shadow, color, 1);
         // Draws left-aligned from x, with y as the baseline.
         this.drawTaggedLine(null, null, 0, null, x, text, 0, y, (byte)-32);
         if (guard > -89) {
            this.drawSeededText(-45, -21, null, null, 48, null, 104, null, 75, (byte)112);
         }
      }
   }

   final void drawTextFlags(
      int x, int y, String text, int[] iconHeights, Sprite[] icons, int color, byte guard, int shadow
   ) {
      drawTextFlagsCount++;
      if (text != null) {
         this.resetState(shadow, color, 1);
         // Same as drawText, but passes icons and iconHeights so img= tags can draw.
         this.drawTaggedLine(null, iconHeights, 0, icons, x, text, 0, y, (byte)-32);
         if (guard < 109) {
            commandPacket = null;
         }
      }
   }

   final int drawWrappedTextAligned(
      Sprite[] icons,
      int verticalAlign,
      int height,
      int width,
      String text,
      byte guard,
      int drawMode,
      int horizontalAlign,
      int drawParam,
      CacheBase font,
      int[] iconHeights,
      int left,
      int lineSpacing,
      int shadow,
      int color,
      int top
   ) {
      drawWrappedAlignedCount++;
      int opaqueGuard = -91 % ((guard - 59) / 49);
      // Forwards with maxLines 0, which means no line limit or truncation, and guard -50, which
      // makes drawWrappedText do the full mode-1 reset.
      return this.drawWrappedText(verticalAlign, iconHeights, 0, drawParam, horizontalAlign, drawMode, font, icons, text, height, top, left, (byte)-50, shadow, lineSpacing, color, width);
   }

   /**
    * Called with shadowColor and true for the offset shadow pass, then with the current color and
    * false for the glyph itself.
    */
   abstract void drawShadowedChar(
      char c, int x, int y, int color, boolean shadow, CacheBase font, int drawMode, int drawParam
   );

   final int drawWrappedSeeded(
      int verticalAlign,
      int color,
      int left,
      int height,
      int[] bounds,
      int seed,
      int horizontalAlign,
      byte guard,
      String text,
      int top,
      int[] iconHeights,
      int shadow,
      Random random,
      int width,
      Sprite[] icons
   ) {
      drawWrappedSeededCount++;
      if (text == null) {
         return 0;
      } else {
         random.setSeed(seed);
         // Gives the same 192..223 alpha and the same jitter pattern as drawSeededText for the
         // same seed.
         int alpha = 192 - -(31 & random.nextInt());
         this.resetState(alpha << 24 | shadow & 16777215, color & 16777215 | alpha << 24, 1);
         int length = text.length();
         int[] offsetsX = new int[length];
         int jitter = 0;

         for (int index = 0; index < length; index++) {
            offsetsX[index] = jitter;
            if ((3 & random.nextInt()) == 0) {
               jitter++;
            }
         }

         int drawX = left;
         if (guard != -20) {
            cacheHolder = null;
         }

         // drawY is the baseline. Mode 1 adds half the inner height; for example top 10, height 40
         // and paddings 2 and 3 give 12 + 35/2 = 29. Mode 2 places it at top + height - padBottom.
         int drawY = this.cameraMap.padTop + top;
         if (verticalAlign == 1) {
            drawY += (-this.cameraMap.padBottom + height + -this.cameraMap.padTop) / 2;
         } else if (verticalAlign == 2) {
            drawY = -this.cameraMap.padBottom + height + top;
         }

         // textWidth includes the jitter total, so centering and right alignment allow for the
         // drift; -1 means the text has not been measured yet.
         int textWidth = -1;
         if (horizontalAlign == 1) {
            textWidth = this.cameraMap.measureString(-23728, text) + jitter;
            drawX += (-textWidth + width) / 2;
         } else if (horizontalAlign == 2) {
            textWidth = this.cameraMap.measureString(-23728, text) + jitter;
            drawX += -textWidth + width;
         }

         this.drawTaggedRuns(icons, drawY, drawX, null, -126, offsetsX, iconHeights, text);
         // When given, bounds receives x, top, width and padTop + padBottom, measuring the text if
         // no alignment step did so already.
         if (bounds != null) {
            if (~textWidth == 0) {
               textWidth = jitter + this.cameraMap.measureString(-23728, text);
            }

            bounds[3] = this.cameraMap.padBottom + this.cameraMap.padTop;
            bounds[2] = textWidth;
            bounds[0] = drawX;
            bounds[1] = -this.cameraMap.padTop + drawY;
         }

         // Returns the total jitter added across the string.
         return jitter;
      }
   }

   abstract void q(
      char c, int x, int y, int color, boolean shadow
   );

   TextRenderer(DisplayTarget canvas, CameraMap cameraMap) {
      this.canvas = canvas;
      this.cameraMap = cameraMap;
   }
}
