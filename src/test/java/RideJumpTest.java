/*
 * Waits until the character is on the ground and not on a ramp, then jumps with select. The test
 * checks the rise, that the jump stays used until landing, and the distance shown after landing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RideJumpTest {
   @Test
   public void selectJumpsAndTheCharacterLands() throws Exception {
      Ride.toTrack();
      Ride.start();
      Phone.frames(10);
      Ride.waitForMode(20);
      // A jump pressed while already airborne or charging on a ramp would not start a new jump, so
      // the test waits.
      Phone.waitFor("the ground", new Phone.Check() {
         public boolean ok() {
            return !GameScreen.airborne && !GameScreen.charging;
         }
      });
      int from = GameScreen.playerX;
      Phone.key(Phone.FIRE);
      assertTrue(GameScreen.airborne);
      // Right after the key, the height is already above the floor at the character's position.
      assertTrue(GameScreen.cameraY > GameMode.floorAt(GameScreen.playerX));
      // Used while in the air, the jump is ready again once landed.
      Phone.waitFor("the top", new Phone.Check() {
         public boolean ok() {
            // While the jump is in use, its slot's second value is -1; after landing it goes back
            // to 0.
            return GameScreen.menuItems[GameScreen.selectedSlot][1] == -1;
         }
      });
      Phone.waitFor("the landing", new Phone.Check() {
         public boolean ok() {
            return !GameScreen.airborne;
         }
      });
      assertEquals(0, GameScreen.menuItems[GameScreen.selectedSlot][1]);
      // The jump's length, in tenths, shows over the character.
      assertTrue(GameScreen.popupTimer > 0);
      // The popup is in tenths of the distance covered, so a value of 12 means at least 120 units
      // travelled since the jump.
      assertTrue(GameScreen.popupValue > 0 && GameScreen.popupValue * 10 <= GameScreen.playerX - from);
      assertFalse(GameScreen.jumpPressed);
   }
}
