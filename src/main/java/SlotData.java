import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The career's saved step, record 1: the row it has reached, the stage it goes on at (0 the
 * track, 1 to 4 stages 1 to 4), the ride's attempt (difficulty), the event and the character.
 * While one is saved, the main menu's career entry asks whether to continue (GameScreen.fromMenu).
 */
public final class SlotData {
   /**
    * The values of a new career; load leaves them as they are when no record exists.
    */
   public static int row, stage = 3, difficulty = 1, event;

   /** Reads the saved career; at the start (first) Progress as well. */
   public static void load(boolean first) {
      if (first) {
         Progress.load();
      }

      try {
         // With no record, the fields keep what they hold and fromMenu is not set.
         if (Storage.exists((byte)1)) {
            DataInputStream in = Storage.openInput((byte)1);
            // When a read fails, the fields read before it keep their new values and the rest
            // stay.
            row = in.readInt();
            stage = in.readInt();
            difficulty = in.readInt();
            event = in.readInt();
            GameScreen.characterIndex = in.readInt();
            GameScreen.fromMenu = true;
         }
      } catch (Exception ex) {
      }
   }

   /** A new career: the first row's selection, saved at once. */
   public static void startNew() {
      row = 0;
      stage = 3;
      difficulty = 1;
      event = 0;
      write();
   }

   /**
    * Saves the career and Progress. Going back to the selection (stage 3), a career whose row is
    * passed goes on to the next row.
    */
   public static void confirm() {
      // The row advances only below 6, so a passed row 5 goes to 6 and stops there.
      if (stage == 3 && row < 6 && Progress.passed(row)) {
         row++;
      }

      write();
   }

   private static void write() {
      try {
         DataOutputStream out = Storage.openOutput((byte)1);
         out.writeInt(row);
         out.writeInt(stage);
         out.writeInt(difficulty);
         out.writeInt(event);
         out.writeInt(GameScreen.characterIndex);
         Storage.close();
      } catch (Exception ex) {
      }

      // Progress is saved even when the record write fails.
      Progress.save();
      GameScreen.fromMenu = true;
   }
}
