import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The best results of the 21 events (row * 3 + column of the selection screen), record 2. Per
 * event: the best score, the best percent of the course ridden and the best time in tenths of a
 * second of a finished ride; -1 none yet. An event is passed at
 * Thresholds.limits[0] percent. The career's rows, the first and each after a passed one, are
 * open in the single event, and one more in the time trial (GameScreen.unlockedLimit).
 */
public final class Progress {
   public static int[] bestScores, bestPercents, bestTimes;

   /** Column 0 the score, 1 the percent, 2 the time. */
   public static int getValue(int event, int column) {
      // Any other column reads the time.
      return (column == 0 ? bestScores : column == 1 ? bestPercents : bestTimes)[event];
   }

   /** A ride's result: each value that beats the event's best is kept, and saved. */
   public static void setResult(int event, int score, int percent, int time) {
      // Stored as -1 when there is no result yet, so any real score or percent replaces it.
      bestScores[event] = Math.max(bestScores[event], score);
      bestPercents[event] = Math.max(bestPercents[event], percent);
      // A time is kept only for a passing ride. -1 means none, so any time beats it.
      if (percent >= Thresholds.limits[0] && (time < bestTimes[event] || bestTimes[event] < 0)) {
         bestTimes[event] = time;
      }

      save();
   }

   static boolean passed(int row) {
      for (int column = 0; column < 3; column++) {
         // A row is passed only when all three of its events have reached the limit.
         if (getValue(row * 3 + column, 1) < Thresholds.limits[0]) {
            return false;
         }
      }

      return true;
   }

   private static void unlock() {
      GameScreen.unlockedLimit = 1;
      // If rows 0 and 1 are passed but row 2 is not, the limit is 3. It stops at 7, the number of
      // rows.
      while (GameScreen.unlockedLimit < 7 && passed(GameScreen.unlockedLimit - 1)) {
         GameScreen.unlockedLimit++;
      }
   }

   static void load() {
      try {
         // Without the record the arrays keep their values, so they must already be allocated. A
         // failed read keeps what was read before the failure.
         if (Storage.exists((byte)2)) {
            DataInputStream in = Storage.openInput((byte)2);
            for (int i = 0; i < 21; i++) {
               bestScores[i] = in.readInt();
               bestPercents[i] = in.readInt();
               bestTimes[i] = in.readInt();
            }
         }
      } catch (Exception ex) {
      }

      unlock();
   }

   static void save() {
      try {
         DataOutputStream out = Storage.openOutput((byte)2);
         for (int i = 0; i < 21; i++) {
            out.writeInt(bestScores[i]);
            out.writeInt(bestPercents[i]);
            out.writeInt(bestTimes[i]);
         }

         Storage.close();
      } catch (Exception ex) {
      }

      // Saving also recomputes what is unlocked.
      unlock();
   }
}
