/*
 * Drives a ride, then holds left and then right for 30 frames each. Every frame it checks that the
 * view's horizontal position stays within the track's edges at the character's distance, and it
 * keeps the smallest gap seen.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RideEdgeTest {
   @Test
   public void theCharacterStaysOnTheTrack() throws Exception {
      Ride.toTrack();
      Ride.start();
      for (int side = 0; side < 2; side++) {
         final int code = Phone.canvas().getKeyCode(side == 0 ? Phone.LEFT : Phone.RIGHT);
         Phone.onEventThread(new Runnable() {
            public void run() {
               Phone.canvas().keyPressed(code);
            }
         });
         // Starts at the largest int so that the first gap measured replaces it.
         int nearest = Integer.MAX_VALUE;
         for (int i = 0; i < 30; i++) {
            Phone.frames(1);
            int x = GameScreen.playerX;
            // The edges are the track's offset minus and plus half its size; with offset 100 and
            // size 80 they are 60 and 140, so cameraX 70 gives a left gap of 10 and a right gap of
            // 70.
            int gap = side == 0 ? GameScreen.cameraX - (Terrain.offsetOf(x) - Terrain.sizeOf(x) / 2) : Terrain.offsetOf(x) + Terrain.sizeOf(x) / 2 - GameScreen.cameraX;
            assertTrue("off the track by " + -gap, gap >= 0);
            nearest = Math.min(nearest, gap);
         }
         Phone.onEventThread(new Runnable() {
            public void run() {
               Phone.canvas().keyReleased(code);
            }
         });
         // Held long enough, the push reaches the edge and stops there.
         assertTrue("kept " + nearest + " from the edge", nearest <= 30);
      }
   }
}
