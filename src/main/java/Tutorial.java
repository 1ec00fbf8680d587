import java.io.DataOutputStream;

/**
 * Whether the player has finished the tutorial, kept in record 4 once finished (command 14, the
 * options' entry). shown: the track tells the meter's use until select closes it (GameMode).
 */
public final class Tutorial {
   public static boolean shown;
   private static boolean done;

   public static void init() {
      // Only the record's existence counts; its content is never read.
      done = Storage.exists((byte)4);
   }

   public static boolean isDone() {
      return done;
   }

   public static void finish() {
      done = true;
      // A failed write is ignored. done stays true for this run, but the tutorial comes back at
      // the next start.
      try {
         DataOutputStream output = Storage.openOutput((byte)4);
         output.write(1);
         Storage.close();
      } catch (Throwable ex) {
      }
   }
}
