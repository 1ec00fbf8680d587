import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RideFinishTest {
   @Test
   public void theFinishStopsTheRideAndTheTableComesIn() throws Exception {
      Ride.toTrack();
      Ride.start();
      Phone.frames(10);
      // The ride's menu puts the finish just ahead.
      Ride.menu(1);
      Ride.waitForMode(26);
      assertTrue(GameScreen.goalReached);
      Ride.waitForMode(31);
      assertEquals(1000, GameMode.panelSlide);
      assertEquals(100, GameScreen.rankPercents[0]);
      // The one run so far fills the table's first row.
      assertEquals(GameScreen.lastTime, GameScreen.rankTimes[0]);
      assertTrue(GameScreen.lastTime > 10 && GameScreen.rankScores[0] > 3000);
      // The time trial goes back to the selection, which has the event's new best.
      Phone.key(Phone.FIRE);
      // Mode 32 is set at once, before the selection loads.
      assertEquals(32, GameMode.mode());
      Phone.waitForStage(3);
      // Event 0's value 1 holds the best rank percent and value 2 the best time.
      assertEquals(100, Progress.getValue(0, 1));
      assertEquals(GameScreen.lastTime, Progress.getValue(0, 2));
   }
}
