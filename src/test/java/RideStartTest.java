/*
 * Waits for the power meter and polls the event thread every 30 ms, pressing select only on a poll
 * where the meter's tick is 5. The test checks the start speed and the mode that follows, then
 * checks that the ride advances.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RideStartTest {
   @Test
   public void theMeterSwingsAndSelectStartsTheRide() throws Exception {
      Ride.toTrack();
      Ride.waitForMode(10);
      assertEquals(0, GameScreen.progress);
      // Select at the top of the swing gives the strongest start.
      final int[] speed = {-1};
      // A poll that finds another tick leaves the speed at -1, so the loop tries again.
      while (speed[0] < 0) {
         Phone.onEventThread(new Runnable() {
            public void run() {
               if (GameScreen.tick == 5) {
                  Phone.canvas().keyPressed(Phone.canvas().getKeyCode(Phone.FIRE));
                  Phone.canvas().keyReleased(Phone.canvas().getKeyCode(Phone.FIRE));
                  speed[0] = GameScreen.speed;
               }
            }
         });
         Thread.sleep(30);
      }

      // A press at tick 5 gives a speed of 60 and moves straight to mode 11 before the ride's mode
      // 20.
      assertEquals(60, speed[0]);
      assertEquals(11, GameMode.mode());
      Ride.waitForMode(20);
      int time = GameScreen.progress;
      Phone.frames(5);
      assertTrue(GameScreen.progress > time);
      assertTrue(GameScreen.playerX > 0);
   }
}
