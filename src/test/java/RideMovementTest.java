/*
 * Presses down and up inside a single event-thread run so that no frame changes the speed between
 * reads. It then checks forward motion, and that holding the side keys moves the view across both
 * ways.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RideMovementTest {
   @Test
   public void upSpeedsDownSlowsAndTheSidesSteer() throws Exception {
      Ride.toTrack();
      Ride.start();
      final int[] speeds = new int[4];
      // Down keeps nine tenths of the speed; up adds 20 while the speed is low.
      Phone.onEventThread(new Runnable() {
         public void run() {
            speeds[0] = GameScreen.speed;
            Phone.canvas().keyPressed(Phone.canvas().getKeyCode(Phone.DOWN));
            speeds[1] = GameScreen.speed;
            // Keeps braking until the speed is at most a quarter of top speed, the low range where
            // up adds a flat 20; with a top speed of 200 that is 50 or less.
            while (GameScreen.speed > GameScreen.topSpeed / 4) {
               Phone.canvas().keyPressed(Phone.canvas().getKeyCode(Phone.DOWN));
            }
            speeds[2] = GameScreen.speed;
            Phone.canvas().keyPressed(Phone.canvas().getKeyCode(Phone.UP));
            speeds[3] = GameScreen.speed;
         }
      });
      // Integer division: a speed of 60 becomes 54, and 65 becomes 58.
      assertEquals(speeds[0] * 9 / 10, speeds[1]);
      assertEquals(speeds[2] + 20, speeds[3]);
      // The 20 frames let the ride pick up speed before the distance is measured over 5 more.
      Phone.frames(20);
      int x = GameScreen.playerX;
      Phone.frames(5);
      assertTrue(GameScreen.playerX > x + 20);

      // A held side key pushes the character across, and the view with it.
      int across = GameScreen.cameraX;
      Ride.hold(Phone.RIGHT, 6);
      assertTrue(GameScreen.cameraX > across + 30);
      across = GameScreen.cameraX;
      Ride.hold(Phone.LEFT, 6);
      assertTrue(GameScreen.cameraX < across - 30);
   }
}
