/**
 * Tracks which render slot is active and forwards state changes to it, and also draws a menu
 * overlay through static helpers. setMode picks a slot from the low bits of the mode, shuts down
 * the previous slot and enables the new one. It remembers the scroll values and material, so
 * repeated calls with unchanged values skip the slot calls. setMaterial has effect only after
 * setMode has chosen a nonzero mode. drawOverlay reads layout, sprites and menu entries from
 * shared static fields and builds its sprite buffers on first use.
 */
final class RenderModeController {
   private GlToolkit renderTarget;
   private AngleConstants currentMaterial = null;
   /**
    * Mode last applied by setMode; the sign bit marks blending and 0 means no slot is active.
    */
   private int activeMode = 0;
   /**
    * slotValue and slotOffset hold the scrollY and scrollX last passed to applyState, so unchanged
    * values are not reapplied.
    */
   private int slotValue = 0;
   private int slotOffset = 0;
   private RenderSlot[] renderSlots;
   private TerrainTextureLoader terrainLoader;
   DirectSlot directSlot;
   static PixelCache pixelCache;
   static int rotateCount;
   static int setMaterialCount;
   static int updateCount;
   static int drawCount;
   static int flagCheckCount;
   static int lastCode = 0;
   static int readyCount;

   /**
    * Modes 1 and 3 read rotationsAlt and every other mode reads rotations; deg & 3 keeps the index
    * in 0..3, so deg -70 gives 2. Only the rotations branch can set lastCode.
    */
   static final int rotateIndex(int mode, int key, int deg) {
      rotateCount++;
      if(mode != 1 && mode != 3) {
         if(key != 11330) {
            lastCode = -109;
         }

         return RotationTables.rotations[deg & 3];
      } else {
         return RotationTables.rotationsAlt[deg & 3];
      }
   }

   public static void resetState(byte check) {
      pixelCache = null;
      int unused = -126 % ((check - -46) / 52);
   }

   final void setMode(boolean cull, int scrollX, boolean fill, int scrollY, int mode, boolean blend) {
      if(!fill) {
         pixelCache = null;
      }

      // Culling stays on only when the caller asks for it and the target reports clipping; without
      // it, modes 4, 8 and 9 collapse to mode 2, and mode 4 also takes scrollX as its scrollY.
      cull &= this.renderTarget.isClipped();
      updateCount++;
      if(!cull && (mode == 4 || mode == 8 || mode == 9)) {
         if(mode == 4) {
            scrollY = scrollX;
         }

         mode = 2;
      }

      // the high bit marks a blended mode; the low bits index the slot
      if(mode != 0 && blend) {
         mode |= Integer.MIN_VALUE;
      }

      // The sign bit is part of the mode, so toggling blend for the same slot takes the full
      // switch path; mode 5 with blend becomes 0x80000005 and still indexes slot 5.
      if(mode == this.activeMode) {
         if(this.activeMode != 0) {
            this.renderSlots[this.activeMode & Integer.MAX_VALUE].setVisible(blend, 84);
            if(this.slotOffset != scrollX || this.slotValue != scrollY) {
               this.renderSlots[this.activeMode & Integer.MAX_VALUE].applyState(scrollX, false, scrollY);
               this.slotOffset = scrollX;
               this.slotValue = scrollY;
            }
         }

      } else {
         if(this.activeMode != 0) {
            // The outgoing slot is shut down before the new one is enabled; mode 0 never indexes
            // the array, whose entry 0 stays null.
            this.renderSlots[this.activeMode & Integer.MAX_VALUE].updateTarget(6);
         }

         if(mode != 0) {
            this.renderSlots[mode & Integer.MAX_VALUE].setEnabled(blend, (byte)127);
            this.renderSlots[mode & Integer.MAX_VALUE].setVisible(blend, 126);
            this.renderSlots[mode & Integer.MAX_VALUE].applyState(scrollX, false, scrollY);
         }

         this.activeMode = mode;
         this.slotOffset = scrollX;
         // Clearing the material forces the next setMaterial call to draw through the new slot.
         this.currentMaterial = null;
         this.slotValue = scrollY;
      }
   }

   final boolean setMaterial(int cull, AngleConstants material, int check) {
      setMaterialCount++;
      if(this.activeMode == 0) {
         return false;
      } else {
         // Materials are compared by reference, so an equal but distinct object still triggers
         // drawScene.
         if(material != this.currentMaterial) {
            this.renderSlots[this.activeMode & Integer.MAX_VALUE].drawScene((byte)75, material, cull);
            this.currentMaterial = material;
         }

         // Any check other than 20 calls rotateIndex and discards its result; only its counter and
         // lastCode can change.
         if(check != 20) {
            rotateIndex(63, -104, -70);
         }

         return true;
      }
   }

   static final void drawOverlay(DisplayTarget toolkit, int alpha) {
      drawCount++;
      int x = StringList.viewX;
      int y = Base64Codec.menuY;
      int width = MenuLayout.width;
      // The title bar is 20 pixels tall; height is menuHeight less 3, and the body fill covers
      // what lies below the title.
      int height = ResourceCache2.menuHeight - 3;
      int titleHeight = 20;
      if(TileBarSprites.tileSprite == null || CapSprites.startSprite == null) {
         // Title sprites are built once both sprite groups exist in idx8; until then the title bar
         // is a plain fill whose alpha byte is 255 minus the opacity.
         if(IndexHost.idx8.hasGroup(113, oa.menuBarSpriteFileId) && IndexHost.idx8.hasGroup(113, CacheHolder.menuCapSpriteFileId)) {
            TileBarSprites.tileSprite = toolkit.createFontBuffer(IndexedSprite.loadSprite(IndexHost.idx8, oa.menuBarSpriteFileId, 0), true);
            IndexedSprite capSource = IndexedSprite.loadSprite(IndexHost.idx8, CacheHolder.menuCapSpriteFileId, 0);
            CapSprites.startSprite = toolkit.createFontBuffer(capSource, true);
            // The end cap is the start cap image mirrored; its buffer is created after the flip,
            // and the start buffer before it.
            capSource.flipHorizontal();
            CapSprites.endSprite = toolkit.createFontBuffer(capSource, true);
         } else {
            toolkit.C(x, y, width, titleHeight, ColorConfig.baseColor | 255 - OpacityConfig.opacity << 24, 1);
         }
      }

      if(TileBarSprites.tileSprite != null && CapSprites.startSprite != null) {
         // Integer division fits tiles between the caps: width 200, cap 10 and tile 16 give 180 /
         // 16 = 11 tiles, ending at x + 186, four pixels short of the end cap at x + 190.
         int tileCount = (width + -(2 * CapSprites.startSprite.QA())) / TileBarSprites.tileSprite.QA();

         for(int tileIndex = 0; tileCount > tileIndex; ++tileIndex) {
            TileBarSprites.tileSprite.draw(x + CapSprites.startSprite.QA() - -(tileIndex * TileBarSprites.tileSprite.QA()), y);
         }

         CapSprites.startSprite.draw(x, y);
         CapSprites.endSprite.draw(x + width + -CapSprites.endSprite.QA(), y);
      }

      Fonts.defaultFont.drawText(LocalizedString.menuTitle.getText(ClientConstants2.language, (byte)126), -90, x + 3, 255 << 24 | MenuPalette.textColor, y + 14, -1);
      // Addition binds tighter than the shift and the shift tighter than the OR, so the body alpha
      // byte is alpha minus opacity.
      toolkit.C(x, y + titleHeight, width, height + -titleHeight, ColorConfig.baseColor | -OpacityConfig.opacity + alpha << 24, 1);
      int mouseX = MouseInputHolder.mouseInput.getPriority((byte)-117);
      int mouseY = MouseInputHolder.mouseInput.getState((byte)-25);
      int row = 0;

      for(MenuEntry entry = (MenuEntry)ActionQueues.menuEntries.cursorFirst((byte) 66); entry != null; entry = (MenuEntry)ActionQueues.menuEntries.cursorNext(-20740)) {
         // The first entry goes on the bottom row. With 3 entries, row 0 has its baseline at y +
         // 20 + 13 + 32.
         int rowY = y + titleHeight + 13 + 16 * (KeyStream.menuEntryCount - 1 + -row);
         ++row;
         // A row is hovered when the mouse lies strictly inside the menu width, between 13 above
         // and 4 below its baseline, and the entry is selected; the highlight is 16 pixels tall.
         if(mouseX > x && x + width > mouseX && mouseY > rowY - 13 && rowY + 4 > mouseY && entry.selected) {
            toolkit.C(x, rowY - 12, width, 16, -OverlayAlpha.overlayAlpha + 255 << 24 | NoiseTextureGenerator.rebuildCount, 1);
         }
      }

      // Border sprites load only while one is missing and all three groups exist; side and corner
      // images are mirrored to give the right edge and second corner.
      if((FaceBuffer.tileHorizontal == null || VerticalSprites.tileVertical == null || CornerSprites.cornerSprite == null) && IndexHost.idx8.hasGroup(119, CornerSlot.spriteIdA) && IndexHost.idx8.hasGroup(123, CameraZoom.spriteIdB) && IndexHost.idx8.hasGroup(127, NodeDeque.spriteIdC)) {
         IndexedSprite sideSource = IndexedSprite.loadSprite(IndexHost.idx8, CameraZoom.spriteIdB, 0);
         VerticalSprites.tileVertical = toolkit.createFontBuffer(sideSource, true);
         sideSource.flipHorizontal();
         EdgeSlot.edgeSprite = toolkit.createFontBuffer(sideSource, true);
         FaceBuffer.tileHorizontal = toolkit.createFontBuffer(IndexedSprite.loadSprite(IndexHost.idx8, CornerSlot.spriteIdA, 0), true);
         IndexedSprite cornerSource = IndexedSprite.loadSprite(IndexHost.idx8, NodeDeque.spriteIdC, 0);
         CornerSprites.cornerSprite = toolkit.createFontBuffer(cornerSource, true);
         cornerSource.flipHorizontal();
         CornerSprites.cornerSprite2 = toolkit.createFontBuffer(cornerSource, true);
      }

      if(FaceBuffer.tileHorizontal != null && VerticalSprites.tileVertical != null && CornerSprites.cornerSprite != null) {
         // Bottom edge tiles run between the two corners and sit flush with the bottom, at y +
         // height minus the tile height.
         int count = (-(CornerSprites.cornerSprite.QA() * 2) + width) / FaceBuffer.tileHorizontal.QA();

         for(int index = 0; count > index; ++index) {
            FaceBuffer.tileHorizontal.draw(CornerSprites.cornerSprite.QA() + (x + FaceBuffer.tileHorizontal.QA() * index), -FaceBuffer.tileHorizontal.b() + height + y);
         }

         // Side tiles start under the title bar and stop short of the corner: height 100, corner 8
         // and tile 16 give (100 - 28) / 16 = 4 tiles per side.
         count = (height - (titleHeight - -CornerSprites.cornerSprite.b())) / VerticalSprites.tileVertical.b();

         for(int index = 0; count > index; ++index) {
            VerticalSprites.tileVertical.draw(x, VerticalSprites.tileVertical.b() * index + (titleHeight + y));
            EdgeSlot.edgeSprite.draw(x + width + -EdgeSlot.edgeSprite.QA(), y + -(-titleHeight + -(index * VerticalSprites.tileVertical.b())));
         }

         CornerSprites.cornerSprite.draw(x, y + (height + -CornerSprites.cornerSprite.b()));
         CornerSprites.cornerSprite2.draw(x + width - CornerSprites.cornerSprite.QA(), height + y + -CornerSprites.cornerSprite.b());
      }

      int rowIndex = 0;

      for(MenuEntry entry = (MenuEntry)ActionQueues.menuEntries.cursorFirst((byte) 109); entry != null; entry = (MenuEntry)ActionQueues.menuEntries.cursorNext(-20740)) {
         int rowY = 13 + y + titleHeight + (-rowIndex - 1 + KeyStream.menuEntryCount) * 16;
         int color = 255 << 24 | MenuPalette.textColor;
         if(x < mouseX && width + x > mouseX && mouseY > rowY - 13 && mouseY < rowY + 4 && entry.selected) {
            color = 255 << 24 | CameraXState.highlight;
         }

         int[] ids = null;
         // Model ids come from an item definition keyed by the entry key when isInteractive holds,
         // from one keyed by altCode when altCode is not -1, and otherwise from an NPC or object
         // definition chosen by typeCode.
         if(!LoadState.isInteractive(entry.typeCode, 21284)) {
            if(~entry.altCode == 0) {
               if(SpellTargets.isSpell(entry.typeCode, false)) {
                  NpcNode textEntry = (NpcNode)NpcStore.npcTable.get(alpha - 214, (int)entry.key);
                  if(textEntry != null) {
                     ObjectDefinition def = textEntry.npc.definition;
                     if(def.childIds != null) {
                        // Child definitions are resolved through varpCache and may come back null,
                        // which leaves ids unset.
                        def = def.getChildDefinition(SlotHolderG.varpCache, (byte)-32);
                     }

                     if(def != null) {
                        ids = def.altModelIds;
                     }
                  }
               } else if(ActiveToken.isSpecialOpcode(entry.typeCode, -17)) {
                  Object unused = null;
                  LocDefinition objectDef;
                  if(entry.typeCode == 1006) {
                     objectDef = ClearKeyEvents.definitionCache.loadEntry((int)entry.key, (byte)116);
                  } else {
                     // Other opcodes carry the definition id in the upper half of the key, masked
                     // to 31 bits.
                     objectDef = ClearKeyEvents.definitionCache.loadEntry((int)(entry.key >>> 32 & 2147483647L), (byte)108);
                  }

                  if(objectDef.childIds != null) {
                     objectDef = objectDef.getChild(-1, SlotHolderG.varpCache);
                  }

                  if(objectDef != null) {
                     ids = objectDef.modelIds;
                  }
               }
            } else {
               ItemDefinition itemDef = InterfaceRenderer.locLoader.getItemDefinition(-1, entry.altCode);
               ids = itemDef.modelIds;
            }
         } else {
            ItemDefinition itemDef = InterfaceRenderer.locLoader.getItemDefinition(-1, (int)entry.key);
            ids = itemDef.modelIds;
         }

         String label = TargetText.describeTarget(alpha ^ 163, entry);
         if(ids != null) {
            label = label + HashTable.formatIds(0, ids);
         }

         Fonts.defaultFont.drawTextFlags(3 + x, rowY, label, SequenceFrame.scratchArray, SpriteCache.sprites, color, (byte)118, 0);
         if(entry.hasIcon) {
            // The icon sits 5 pixels past the label's measured width and 12 above the baseline.
            CameraYaw.sprite.draw(x + 5 + Fonts.menuFont.measureString(-23728, label), -12 + rowY);
         }

         ++rowIndex;
      }

      SceneLimits.markDirty(ResourceCache2.menuHeight, Base64Codec.menuY, StringList.viewX, MenuLayout.width, -29041);
   }

   /**
    * Returns whether bit 16 (0x10000) of flags is set, so 65537 gives true; a check other than
    * -25442 adds one recursive call, counting twice.
    */
   static final boolean hasFlag(int flags, int check, int ignored) {
      if(check != -25442) {
         hasFlag(101, -25442, 22);
      }

      flagCheckCount++;
      return (65536 & flags) != 0;
   }

   final boolean isRendererReady(int slot, int check) {
      if(check != 8) {
         rotateIndex(101, -82, -87);
      }

      readyCount++;
      return this.renderSlots[slot].isReady(false);
   }

   RenderModeController(GlToolkit toolkit) {
      this.renderTarget = toolkit;
      this.terrainLoader = new TerrainTextureLoader(this.renderTarget);
      // Index 0 is left empty because mode 0 means no active slot.
      this.renderSlots = new RenderSlot[10];
      this.renderSlots[1] = new FlatSlot(this.renderTarget);
      this.renderSlots[2] = new ShadedSlot(this.renderTarget, this.terrainLoader);
      this.renderSlots[4] = new TexturedSlot(this.renderTarget, this.terrainLoader);
      this.renderSlots[5] = new LitSlot(this.renderTarget, this.terrainLoader);
      this.renderSlots[6] = new EdgeSlot(this.renderTarget);
      this.renderSlots[7] = new CornerSlot(this.renderTarget);
      this.renderSlots[3] = this.directSlot = new DirectSlot(this.renderTarget);
      this.renderSlots[8] = new BlendSlot(this.renderTarget, this.terrainLoader);
      this.renderSlots[9] = new ProgramSlot(this.renderTarget, this.terrainLoader);
      // fall back to simpler slots when the preferred ones are unavailable
      if(!this.renderSlots[8].isReady(false)) {
         this.renderSlots[8] = this.renderSlots[4];
      }

      // This runs after the slot 8 fallback, so when neither is ready slot 9 ends up sharing the
      // TexturedSlot in slot 4.
      if(!this.renderSlots[9].isReady(false)) {
         this.renderSlots[9] = this.renderSlots[8];
      }

   }
}
