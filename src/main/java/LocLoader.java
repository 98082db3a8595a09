/**
 * Loads item definitions from an archive, then renders and caches their icon sprites. getLocModel
 * first probes the sprite cache through findCachedModel. On a miss it resolves the definition with
 * getItemDefinition, swaps in a stack variant, renders pixels and stores the new sprite.
 * Definitions live in locCache and sprites in entryCache, while modelCache is only flushed,
 * cleared or trimmed here. Most methods lock each cache object while touching it. Changing the
 * plane or the members flag can empty the caches, so later lookups rebuild under the new settings.
 */
final class LocLoader {
   int plane;
   KeyedCache modelCache = new KeyedCache(50);
   private KeyedCache locCache = new KeyedCache(64);
   static int removeCount = 0;
   static int setPlaneCount = 0;
   private String[] defaultOps1;
   EntryCache entryCache = new EntryCache(250);
   static int flushCount = 0;
   static int modelLookupCount = 0;
   private OpcodeCache archive;
   private ArchiveCache2 archiveCache;
   private boolean members;
   int languageId;
   int archiveChecksum;
   private String[] defaultOps2;
   static int getLocCount = 0;
   static int modelRequestCount = 0;
   static int softResetCount = 0;
   static int sortCount = 0;
   static int setMembersCount = 0;
   static int resetCount = 0;
   OpcodeCache secondaryArchive;
   static int clearModelCount = 0;
   static int refreshCount = 0;
   private ConfigKeyTableJ lookupKey;

   /**
    * Overwrites every field of lookupKey and fetches from entryCache; getLocModel treats a null
    * result as a miss. Seeds from -13 to 63 make (25 - seed) / 39 zero and throw
    * ArithmeticException. getLocModel passes -18, which gives 43 / 39 = 1.
    */
   final Sprite findCachedModel(int id, int amount, DisplayTarget target, int style, int variant, int seed, int mode, PlayerModel model) {
      this.lookupKey.hasPlayerModel = model != null;
      this.lookupKey.keyWord2 = amount;
      int guard = -94 / ((-seed + 25) / 39);
      this.lookupKey.keyWord1 = id;
      this.lookupKey.keyWord5 = variant;
      this.lookupKey.keyWord4 = mode;
      this.lookupKey.keyWord0 = target.slotIndex;
      modelLookupCount++;
      this.lookupKey.keyWord3 = style;
      return (Sprite)this.entryCache.fetch(100, this.lookupKey);
   }

   /**
    * While the modelCache lock is held, a check of -15 or more also runs clearAllCaches. That
    * call's own lock on modelCache re-enters the monitor this thread already holds. modelCache is
    * emptied either way.
    */
   final void setPlane(byte check, int plane) {
      setPlaneCount++;
      this.plane = plane;
      synchronized(this.modelCache) {
         if(check >= -15) {
            this.clearAllCaches((byte)78);
         }

         this.modelCache.clear(false);
      }
   }

   /**
    * Caches are cleared only on an actual change and only when check exceeds 59; otherwise
    * definitions built under the old flag stay cached.
    */
   final void setMembers(boolean members, byte check) {
      setMembersCount++;
      if(members != this.members) {
         this.members = members;
         if(check > 59) {
            this.clearAllCaches((byte)-77);
         }
      }

   }

   /**
    * Looks in locCache first. On a miss it decodes the archive file for id, then applies
    * templates, the special cases and the non-members view before caching the result. A missing
    * file still yields a definition that has only the default options.
    */
   final ItemDefinition getItemDefinition(int none, int id) {
      getLocCount++;
      ItemDefinition definition = null;
      synchronized(this.locCache) {
         definition = (ItemDefinition)this.locCache.get(id, -124);
      }

      if(definition != null) {
         return definition;
      } else {
         byte[] data;
         synchronized(this.archive) {
            data = this.archive.getFile(InterfaceDataLoader.getGreenChannel(id, 0), ArchiveFileMath.toUnsignedByte(255, id));
         }

         definition = new ItemDefinition();
         definition.loader = this;
         definition.id = id;
         definition.groundOptions = new String[]{null, null, ClientBusyState.groundOptionText.getText(this.languageId, (byte)126), null, null};
         definition.inventoryOptions = new String[]{null, null, null, null, ClientBusyState.inventoryOptionText.getText(this.languageId, (byte)126)};
         if(data != null) {
            definition.decode(true, new StreamBuffer(data));
         }

         definition.postDecode(108);
         // Callers pass -1 as none, so any other templateId pulls in the template and its linked
         // definition, each loaded and cached through this same method.
         if(definition.templateId != none) {
            definition.applyTemplate(-78, this.getItemDefinition(-1, definition.templateId), this.getItemDefinition(-1, definition.templateLinkId));
         }

         // ~x != 0 holds exactly when x is not -1, so -1 marks no alternate template.
         if(~definition.altTemplateId != 0) {
            definition.applyAltTemplate(this.getItemDefinition(none, definition.altLinkId), this.getItemDefinition(-1, definition.altTemplateId), (byte)126);
         }

         if(definition.id >= 8890 && definition.id <= 8899) {
            definition.applyBloodCoin();
         }

         if(definition.id == 18786) {
            definition.applyKorasiDonor();
         }

         // Without members access, a members-only item gets the substitute name, loses its extras
         // and takes the default options. The inventory defaults are cloned, but the ground array
         // is shared.
         if(!this.members && definition.membersOnly) {
            definition.name = ClientBusyState.membersNameText.getText(this.languageId, (byte)125);
            definition.extraValues = null;
            definition.extraEnabled = false;
            definition.inventoryOptions = this.defaultOps2.clone();
            definition.groundOptions = this.defaultOps1;
            definition.extraCount = 0;
            if(definition.paramTable != null) {
               boolean kept = false;

               LinkedNode node;
               // Unlinks params whose archiveCache entry is members-only; if none remain, the
               // whole table is dropped.
               for(node = definition.paramTable.first(-15); node != null; node = definition.paramTable.next(0)) {
                  if(this.archiveCache.get((int)node.uid, -3934).membersOnly) {
                     node.unlink(30604);
                  } else {
                     kept = true;
                  }
               }

               if(!kept) {
                  definition.paramTable = null;
               }
            }
         }

         if(definition.id == 2550 && definition.inventoryOptions != null) {
            definition.inventoryOptions[3] = "Check";
         }

         synchronized(this.locCache) {
            this.locCache.put(id, true, definition);
            return definition;
         }
      }
   }

   /**
    * Returns without any effect unless check is 256. With 256, check ^ 14839 = 14583, the same
    * value passed to locCache.trim.
    */
   final void removeLoc(int check, int id) {
      synchronized(this.locCache) {
         if(check != 256) {
            return;
         }

         this.locCache.trim(id, 14583);
      }

      ++removeCount;
      synchronized(this.modelCache) {
         this.modelCache.trim(id, check ^ 14839);
      }

      synchronized(this.entryCache) {
         this.entryCache.advanceEntries(id, 0);
      }
   }

   /**
    * A nonzero check first loads definition 17 with none = 13, so any templateId other than 13 is
    * applied, and only then empties entryCache.
    */
   final void clearModels(int check) {
      synchronized(this.entryCache) {
         if(check != 0) {
            this.getItemDefinition(13, 17);
         }

         this.entryCache.clear(-1);
      }

      ++clearModelCount;
   }

   final void clearAllCaches(byte check) {
      this.clearLocCaches(check);
      synchronized(this.entryCache) {
         this.entryCache.clear(-1);
      }
   }

   /**
    * A check above -64 also drops the secondaryArchive reference: setPlane's 78 drops it,
    * setMembers' -77 keeps it.
    */
   final void clearLocCaches(byte check) {
      synchronized(this.locCache) {
         if(check > -64) {
            this.secondaryArchive = null;
         }

         this.locCache.clear(false);
      }

      ++flushCount;
      synchronized(this.modelCache) {
         this.modelCache.clear(false);
      }
   }

   /**
    * Sorts keys ascending over the inclusive range low to high and moves values in step. The
    * middle element becomes the pivot and is swapped to high, then a Lomuto partition runs and
    * both sides recurse. Seeds from -48 to 72 make the guard divide by zero; the recursive seeds
    * -118 and -56 give -2 and -1.
    */
   static final void quickSort(Object[] values, int[] keys, int seed, int high, int low) {
      ++sortCount;
      int guard = -10 / ((-12 + seed) / 61);
      int middle;
      Object pivotValue;
      if(low < high) {
         middle = (high + low) / 2;
         int store = low;
         int pivot = keys[middle];
         keys[middle] = keys[high];
         keys[high] = pivot;
         pivotValue = values[middle];
         values[middle] = values[high];
         values[high] = pivotValue;
         // At odd indexes, keys equal to the pivot also move left, which spreads runs of equal
         // keys over both sides. This is turned off for Integer.MAX_VALUE, where pivot + 1 would
         // overflow. Example: with pivot 5, a key of 5 at index 3 moves left, while one at index 4
         // stays.
         int tieBreak = pivot == Integer.MAX_VALUE?0:1;

         for(int index = low; index < high; ++index) {
            if(keys[index] < pivot + (index & tieBreak)) {
               int key = keys[index];
               keys[index] = keys[store];
               keys[store] = key;
               Object value = values[index];
               values[index] = values[store];
               values[store++] = value;
            }
         }

         keys[high] = keys[store];
         keys[store] = pivot;
         values[high] = values[store];
         values[store] = pivotValue;
         quickSort(values, keys, -118, store - 1, low);
         quickSort(values, keys, -56, high, store + 1);
      }

   }

   final void markCachesDirty(byte check) {
      synchronized(this.locCache) {
         this.locCache.flushSoft(true);
      }

      ++refreshCount;
      synchronized(this.modelCache) {
         // Only check -42 goes on to flush modelCache and refresh entryCache; locCache is flushed
         // and the counter bumped regardless.
         if(check != -42) {
            return;
         }

         this.modelCache.flushSoft(true);
      }

      synchronized(this.entryCache) {
         this.entryCache.refreshEntries(true);
      }
   }

   final void clearSecondaryCache(byte check) {
      if(check == -12) {
         synchronized(this.modelCache) {
            this.modelCache.clear(false);
         }

         ++softResetCount;
      }
   }

   final Sprite getLocModel(TextRenderer font, PlayerModel model, DisplayTarget target, DisplayTarget altTarget, int id, boolean useAltTarget, int style, boolean discardKey, boolean iconFlag, int variant, int amount, int mode) {
      ++resetCount;
      Sprite sprite = this.findCachedModel(id, amount, target, style, variant, -18, mode, model);
      if(discardKey) {
         this.lookupKey = null;
      }

      if(sprite != null) {
         return sprite;
      } else {
         ItemDefinition definition = this.getItemDefinition(-1, id);
         // Scans all 10 stack slots and keeps the last one whose nonzero amount is at most the
         // requested amount. Example: amounts 2, 3, 4, 5 with the rest 0 and an amount of 4 pick
         // slot 2.
         if(amount > 1 && definition.stackVariantIds != null) {
            int variantId = -1;

            for(int index = 0; index < 10; ++index) {
               if(definition.stackAmounts[index] <= amount && definition.stackAmounts[index] != 0) {
                  variantId = definition.stackVariantIds[index];
               }
            }

            if(variantId != -1) {
               definition = this.getItemDefinition(-1, variantId);
            }
         }

         int[] pixels = definition.renderIcon(target, model, iconFlag, variant, mode, font, style, amount, 20269, altTarget);
         if(pixels == null) {
            return null;
         } else {
            if(!useAltTarget) {
               sprite = target.createBitmap(pixels, 0, 36, 36, 32);
            } else {
               sprite = altTarget.createBitmap(pixels, 0, 36, 36, 32);
            }

            // Only sprites built for the primary target are cached, and they go under a fresh key
            // rather than the reused lookupKey.
            if(!useAltTarget) {
               ConfigKeyTableJ key = new ConfigKeyTableJ();
               key.keyWord4 = mode;
               key.keyWord0 = target.slotIndex;
               key.keyWord3 = style;
               key.keyWord5 = variant;
               key.keyWord1 = id;
               key.hasPlayerModel = model != null;
               key.keyWord2 = amount;
               this.entryCache.put(sprite, -17079, key);
            }

            return sprite;
         }
      }
   }

   LocLoader(CacheEntry entry, int languageId, boolean members, ArchiveCache2 archiveCache, OpcodeCache archive, OpcodeCache secondaryArchive) {
      this.lookupKey = new ConfigKeyTableJ();
      this.archiveCache = archiveCache;
      this.languageId = languageId;
      this.members = members;
      this.secondaryArchive = secondaryArchive;
      this.archive = archive;
      if(this.archive != null) {
         int lastGroup = -1 + this.archive.getGroupCount((byte)89);
         // Packs the last group index and its file count: 40 groups with 20 files in the last give
         // 39 * 256 + 20 = 10004.
         this.archiveChecksum = lastGroup * 256 + this.archive.getFileCount(lastGroup, 0);
      } else {
         this.archiveChecksum = 0;
      }

      this.defaultOps1 = new String[]{null, null, ClientBusyState.groundOptionText.getText(this.languageId, (byte)125), null, null};
      this.defaultOps2 = new String[]{null, null, null, null, ClientBusyState.inventoryOptionText.getText(this.languageId, (byte)125)};
   }
}
