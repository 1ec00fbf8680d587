import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RideCareerTest {
   @Test
   public void theCareerRidesAgainAgainstItsLastTryThenGoesOnToItsEvaluation() throws Exception {
      Phone.startToMenu();
      // The tutorial turned off in the options; then a new career.
      Phone.command(14, 0);
      Phone.command(13, 0);
      Phone.waitForStage(3);
      Phone.command(8193, 0);
      Phone.waitForStage(0);
      Ride.start();
      Phone.frames(5);
      // Entry 1 brings the finish; mode 31 shows the table.
      Ride.menu(1);
      Ride.waitForMode(31);
      // Ride again: the second try, offered the first as its recorded run.
      Phone.key(Phone.SOFT_RIGHT);
      Phone.waitForStage(0);
      // Riding again keeps difficulty 2, both as chosen and in the slot.
      assertEquals(2, GameScreen.selectedDifficulty);
      assertEquals(2, SlotData.difficulty);
      Ride.waitForMode(2);
      Phone.key(Phone.SOFT_RIGHT);
      Ride.start();
      Phone.frames(5);
      // This time the ride is ended short of the finish, with entry 2.
      Ride.menu(2);
      Ride.waitForMode(31);
      // The finished try ranks 100, and the one ended short ranks part way.
      assertEquals(100, GameScreen.rankPercents[0]);
      assertTrue(GameScreen.rankPercents[1] > 0 && GameScreen.rankPercents[1] < 100);
      // The left soft key goes on to the evaluation, stage 2.
      Phone.key(Phone.SOFT_LEFT);
      Phone.waitForStage(2);
      assertEquals(2, SlotData.stage);
   }
}
