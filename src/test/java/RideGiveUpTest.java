/*
 * Gives up a ride from its menu and checks that the result table shows no percent and no score.
 * The back key then returns to the selection, where a single select starts the event again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RideGiveUpTest {
   @Test
   public void aRideGivenUpEndsWithoutAResult() throws Exception {
      Ride.toTrack();
      Ride.start();
      Phone.frames(10);
      Ride.menu(3);
      assertTrue(GameScreen.quit);
      Ride.waitForMode(41);
      assertEquals(0, GameScreen.rankPercents[0]);
      assertEquals(0, GameScreen.rankScores[0]);
      Phone.key(Phone.SOFT_LEFT);
      Phone.waitForStage(3);
      // One select chooses the event again.
      Phone.key(Phone.FIRE);
      Phone.waitForStage(0);
   }
}
