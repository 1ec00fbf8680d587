/*
 * Waits until the character is charging on a ramp, then finds the ramp's cell and the effect drawn
 * at the ramp's end. When the character is thrown into the air, it must be past that end and
 * moving up fast.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RideRampTest {
   @Test
   public void aRampLiftsTheCharacterAndThrowsItAtItsEnd() throws Exception {
      Ride.toTrack();
      Ride.start();
      Phone.waitFor("a ramp", new Phone.Check() {
         public boolean ok() {
            return GameScreen.charging;
         }
      });
      // The ramp is the current cell of the layout, and its value at index 3 is the ramp's end
      // position.
      short[] ramp = TrackLayout.cells[GameScreen.slotIndex];
      // The ramp is drawn as an object at its end.
      int at = -1;
      for (int i = 0; i < Entities.effects[0].length; i++) {
         // The effect must have 531 in its first row and the ramp's end in its third row; the last
         // match wins.
         if (Entities.effects[0][i] == 531 && Entities.effects[2][i] == ramp[3]) {
            at = i;
         }
      }
      assertTrue(at >= 0);
      Phone.waitFor("the throw", new Phone.Check() {
         public boolean ok() {
            return GameScreen.airborne;
         }
      });
      assertTrue(GameScreen.playerX >= ramp[3]);
      // A vertical speed below -20 means a strong upward throw.
      assertTrue(GameScreen.verticalVelocity < -20);
      assertEquals(false, GameScreen.charging);
   }
}
