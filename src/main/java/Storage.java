import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Saved records in the device's record store, one store a record id. A write goes to a buffer
 * from openOutput and lands in the store on close.
 */
public final class Storage {
   private static ByteArrayOutputStream pending;
   /**
    * One write at a time: a second openOutput drops the first buffer.
    */
   private static byte pendingId;

   private static String name(byte id) {
      return "hg" + id;
   }

   public static boolean exists(byte id) {
      String[] names = RecordStore.listRecordStores();
      for (int i = 0; names != null && i < names.length; i++) {
         if (names[i].equals(name(id))) {
            return true;
         }
      }

      return false;
   }

   public static DataInputStream openInput(byte id) throws Exception {
      // false makes a missing store throw instead of being created.
      RecordStore store = RecordStore.openRecordStore(name(id), false);
      try {
         // The record is read whole into memory, so the store can close before the stream is
         // returned.
         return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      } finally {
         store.closeRecordStore();
      }
   }

   public static DataOutputStream openOutput(byte id) {
      pending = new ByteArrayOutputStream();
      pendingId = id;
      return new DataOutputStream(pending);
   }

   /** Writes what was put out since openOutput as the record's whole content. */
   public static void close() throws Exception {
      if (pending == null) {
         return;
      }

      byte[] data = pending.toByteArray();
      // Cleared first, so a second close without openOutput does nothing, even when this write
      // fails.
      pending = null;
      RecordStore store = RecordStore.openRecordStore(name(pendingId), true);
      try {
         // A new store has no record yet; addRecord gives the first one id 1, which later writes
         // replace.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }
      } finally {
         store.closeRecordStore();
      }
   }
}
