/**
 * Looks up archive entries by id and keeps decoded entries in a 64-slot KeyedCache. On a miss, ids
 * below 32768 are read from the primary source and higher ids from the secondary source using only
 * their low 15 bits. The file is then decoded and cached. The constructor loads group 0 of each
 * non-null source before any lookup.
 */
final class ArchiveCache {
   private OpcodeCache primary;
   private OpcodeCache secondary;
   static KeyedCache sharedCache;
   private KeyedCache cache = new KeyedCache(64);
   static int lastFlag = 0;
   static int getCalls;

   static {
      sharedCache = new KeyedCache(200);
   }

   public static void clearSharedCache(int i) {
      if(i != 32768) {
         sharedCache = null;
      }

      sharedCache = null;
   }

   final ArchiveEntry getArchiveEntry(int i, int i1) {
      ++getCalls;
      ArchiveEntry entry = (ArchiveEntry)this.cache.get(i1, -71);
      if(i != 32767) {
         lastFlag = -99;
      }

      if(entry != null) {
         return entry;
      } else {
         byte[] file;
         if(i1 < 32768) {
            file = this.primary.getFile(0, i1);
         } else {
            // For example, id 32770 reads file 2 of the secondary source.
            file = this.secondary.getFile(0, '\u7fff' & i1);
         }

         ArchiveEntry created = new ArchiveEntry();
         // A missing file still yields an undecoded entry, and that entry is cached too, so the
         // read is not retried.
         if(file != null) {
            created.decode(new StreamBuffer(file), 3);
         }

         if(i1 >= 32768) {
            created.markExtended(0);
         }

         this.cache.put(i1, true, created);
         return created;
      }
   }

   ArchiveCache(int size, OpcodeCache primary, OpcodeCache secondary) {
      this.secondary = secondary;
      this.primary = primary;
      if(this.primary != null) {
         this.primary.loadGroup(0, 0);
      }

      if(this.secondary != null) {
         this.secondary.loadGroup(0, 0);
      }

   }
}
