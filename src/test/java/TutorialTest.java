import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {
   @Test
   public void theTutorialTellsTheMeterUntilItIsTurnedOff() throws Exception {
      Phone.startToMenu();
      // The tutorial is left on here, so the meter opens with its text.
      Ride.fromMenu();
      Ride.waitForMode(10);
      assertTrue(Tutorial.shown);
      assertTrue(SetUpTest.box().startsWith("Select starts the ride"));
      // The first select closes the text, the next starts the ride.
      Phone.key(Phone.FIRE);
      assertFalse(Tutorial.shown);
      assertEquals(10, GameMode.mode());
      Phone.key(Phone.FIRE);
      assertEquals(11, GameMode.mode());

      // Turned off (the options' entry), it is kept, and the set-up then opens with the choice shown.
      Phone.command(14, 0);
      // Turning the tutorial off writes record 4.
      assertTrue(Storage.exists((byte)4));
      // With the tutorial off, the set-up opens with its choice already shown.
      Phone.command(8194, 0);
      Phone.waitForStage(1);
      assertTrue(Grid.detailOpen);
      assertTrue(SetUpTest.box().startsWith("Runners: Standard"));
   }
}
