import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TouchTest {
   @Test
   public void tapsPickFiguresPauseAndResume() throws Exception {
      RaceTest.startRound(true);
      int lone = RaceTest.lone();
      // The tap lands at the lone figure's own x and y.
      Phone.tap(Race.cars[lone][0], Race.cars[lone][1]);
      assertEquals(1, Race.picks);

      // The pause button pauses; a tap on it again keeps the pause, one elsewhere resumes.
      Phone.tap(TextMetrics.screenWidth / 2, 10);
      assertEquals(2, Phone.state());
      Phone.tap(TextMetrics.screenWidth / 2, 10);
      assertEquals(2, Phone.state());
      Phone.tap(10, 40);
      // A tap away from the button resumes to the stage (state 0), not to screens.
      assertEquals(0, Phone.state());

      Phone.key(Phone.SOFT_RIGHT);
      assertEquals(4, HG.topScreen().scene);
   }
}
