import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {
   /** The figure alone on its side, the one to pick. */
   static int lone() {
      // Counts the figures that share figure i's side value (cars[i][2]). Returns the first one
      // alone on its side, or -1 when none is.
      for (int i = 0; i < Race.count(); i++) {
         int same = 0;
         for (int k = 0; k < Race.count(); k++) {
            if (Race.cars[k][2] == Race.cars[i][2]) {
               same++;
            }
         }

         if (same == 1) {
            return i;
         }
      }

      return -1;
   }

   /** Reaches stage 4 as stage 1 leaves for it, and closes the hint with select or a tap. */
   static void startRound(boolean tap) throws Exception {
      Phone.startToMenu();
      Phone.command(8197, 0);
      Phone.waitForStage(4);
      assertTrue(Race.active);
      Phone.frames(4);
      if (tap) {
         Phone.tap(10, 40);
      } else {
         Phone.key(Phone.FIRE);
      }
      Phone.waitFor("the round", new Phone.Check() {
         public boolean ok() {
            // The round runs once the hint is closed and no pause timer is left.
            return !Race.hideHints && Race.pauseTimer == 0;
         }
      });
   }

   @Test
   public void keysPickTheLoneFigureAndAWonRoundLeadsToTheTrack() throws Exception {
      GameMode.setVariant(1);
      SlotData.stage = 4;
      GameScreen.selectedDifficulty = 2;
      startRound(false);
      assertEquals(4, Race.count());
      int[] keys = {Phone.UP, Phone.LEFT, Phone.RIGHT, Phone.DOWN};

      // A wrong pick scores nothing and holds the figures a moment.
      Phone.key(keys[(lone() + 1) % 4]);
      assertEquals(0, Race.picks);
      // Six frames wait out the hold that follows the wrong pick.
      Phone.frames(6);
      Phone.key(keys[lone()]);
      assertEquals(1, Race.picks);

      // Ended from the in-stage menu, whose stage-4 entries are there: the round is lost, and the
      // left soft key plays it again.
      Phone.key(Phone.SOFT_RIGHT);
      assertEquals(4, HG.topScreen().entryCount());
      // Two downs reach the third entry, which ends the round.
      Phone.key(Phone.DOWN);
      Phone.key(Phone.DOWN);
      Phone.key(Phone.FIRE);
      Phone.waitFor("the lost round's message", new Phone.Check() {
         public boolean ok() {
            return Race.active && Race.hideHints;
         }
      });
      // Only a won round sets pendingReset.
      assertFalse(Race.pendingReset);
      Phone.key(Phone.SOFT_LEFT);
      assertFalse(Race.hideHints);
      assertEquals(0, Race.picks);
      Phone.frames(10);

      while (Race.active == false) {
         Phone.key(keys[lone()]);
      }
      // Ten right picks win the round.
      assertEquals(10, Race.picks);
      assertTrue(Race.pendingReset);
      Phone.frames(4);
      // Select after the win leaves for the track, stage 0.
      Phone.key(Phone.FIRE);
      Phone.waitForStage(0);
      assertEquals(0, SlotData.stage);
   }
}
