package unnamed;

/**
 * Identity is the id alone; kind and dirty do not affect equals.
 */
final class Record {
   private long id = 0;
   private byte kind = 0;
   private boolean dirty = false;

   /**
    * Defaults to kind 0 and not dirty.
    */
   Record(RecordOwner owner, long id) {
      this(owner, id, (byte)0, false);
   }

   Record(RecordOwner owner, long id, byte kind, boolean dirty) {
      this.id = id;
      this.kind = kind;
      this.dirty = dirty;
   }

   public final boolean equals(Object obj) {
      // Throws ClassCastException for a non-Record and NullPointerException for null.
      return this.id == ((Record)obj).id;
   }

   static long getId(Record rec) {
      return rec.id;
   }

   static byte getKind(Record rec) {
      return rec.kind;
   }

   static boolean isDirty(Record rec) {
      return rec.dirty;
   }

   static void setId(Record rec, long id) {
      rec.id = id;
   }

   static void setKind(Record rec, byte k) {
      rec.kind = k;
   }

   static void setDirty(Record rec, boolean d) {
      rec.dirty = d;
   }
}
