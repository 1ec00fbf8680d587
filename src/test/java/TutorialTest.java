import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {
   @Test
   public void afterTheTutorialTheSetUpOpensWithTheChoiceShown() throws Exception {
      Phone.startToMenu();
      Phone.command(14, 0);
      assertTrue(Storage.exists((byte)4));
      SetUpTest.toStageOne();
      assertTrue(Grid.detailOpen);
      assertTrue(SetUpTest.box().startsWith("Runners: Standard"));
   }
}
