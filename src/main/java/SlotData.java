import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The career's saved step, record 1: the row it has reached (cameraX), the stage it goes on at
 * (choice: 0 the track, 1 to 4 stages 1 to 4), the ride's attempt (difficulty), the event
 * (levelChoice) and the character. While one is saved, the main menu's career entry asks
 * whether to continue (GameScreen.fromMenu).
 */
public final class SlotData {
   public static int cameraX, choice = 3, difficulty = 1, levelChoice;

   /** Reads the saved career; at the start (first) Progress as well. */
   public static void load(boolean first) {
      if (first) {
         Progress.load();
      }

      try {
         if (Storage.exists((byte)1)) {
            DataInputStream in = Storage.openInput((byte)1);
            cameraX = in.readInt();
            choice = in.readInt();
            difficulty = in.readInt();
            levelChoice = in.readInt();
            GameScreen.characterIndex = in.readInt();
            GameScreen.fromMenu = true;
         }
      } catch (Exception ex) {
      }
   }

   /** A new career: the first row's selection, saved at once. */
   public static void next() {
      cameraX = 0;
      choice = 3;
      difficulty = 1;
      levelChoice = 0;
      write();
   }

   /**
    * Saves the career and Progress. Going back to the selection (choice 3), a career whose row is
    * passed goes on to the next row.
    */
   public static void confirm() {
      if (choice == 3 && cameraX < 6 && Progress.passed(cameraX)) {
         cameraX++;
      }

      write();
   }

   private static void write() {
      try {
         DataOutputStream out = Storage.openOutput((byte)1);
         out.writeInt(cameraX);
         out.writeInt(choice);
         out.writeInt(difficulty);
         out.writeInt(levelChoice);
         out.writeInt(GameScreen.characterIndex);
         Storage.close();
      } catch (Exception ex) {
      }

      Progress.save();
      GameScreen.fromMenu = true;
   }
}
