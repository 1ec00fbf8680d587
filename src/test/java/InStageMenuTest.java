/*
 * Starts a stage with command 8194, opens the in-stage menu with back and resumes, then leaves
 * through the menu's second entry and its question, checking that the main menu comes back with no
 * stage and with the play's values reset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class InStageMenuTest {
   @Test
   public void backResumesOrLeavesForAFreshMainMenu() throws Exception {
      Phone.startToMenu();
      Phone.command(8194, 0);
      Phone.waitForStage(1);

      // Back, then resume.
      Phone.key(Phone.SOFT_RIGHT);
      assertEquals(4, HG.topScreen().scene);
      Phone.key(Phone.FIRE);
      Phone.waitForStage(1);

      // What a play leaves behind goes with the stage.
      GameScreen.worldIndex = 4;
      GameScreen.secondChance = true;
      Phone.key(Phone.SOFT_RIGHT);
      // Down picks the second entry, whose select opens a question as scene 0; select on that
      // question leaves the stage.
      Phone.key(Phone.DOWN);
      Phone.key(Phone.FIRE);
      assertEquals(0, HG.topScreen().scene);
      Phone.key(Phone.FIRE);
      Phone.waitFor("the main menu", new Phone.Check() {
         public boolean ok() throws Exception {
            return Phone.state() == 1 && HG.topScreen().scene == 7;
         }
      });
      assertEquals(-1, HG.getStage());
      assertEquals(0, GameScreen.worldIndex);
      assertFalse(GameScreen.secondChance);
      // The question's screen is gone: the main menu is alone.
      java.lang.reflect.Field top = HG.class.getDeclaredField("topIndex");
      top.setAccessible(true);
      assertEquals(0, top.getByte(null));
   }
}
