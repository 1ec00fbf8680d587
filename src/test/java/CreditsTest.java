/*
 * Runs the credits stage (command 9, stage 5) and checks that the text, taller than its box,
 * scrolls, that flares get placed and alpha rises above 0, that back opens the in-stage menu and
 * stops the roll, and that resume and then the left soft key lead to scene 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CreditsTest {
   @Test
   public void creditsRollAndBackOpensTheMenu() throws Exception {
      Phone.startToMenu();
      Phone.command(9, 0);
      Phone.waitForStage(5);
      Canvas2 box = GameScreen.playerSprite;
      assertTrue("the text is longer than the box", box.contentHeight > box.visibleHeight);
      int start = Credits.scrollY;
      Phone.frames(3);
      assertTrue(Credits.scrollY > start);
      // A flare counts as placed once any of the 25 entries of positions[2] is 0 or more.
      Phone.waitFor("flares", new Phone.Check() {
         public boolean ok() {
            for (int i = 0; i < 25; i++) {
               if (Credits.positions[2][i] >= 0) {
                  return true;
               }
            }
            return false;
         }
      });
      assertTrue(Credits.alpha > 0);

      // Back opens the in-stage menu and stops the roll; resume goes on.
      Phone.key(Phone.SOFT_RIGHT);
      assertEquals(4, HG.topScreen().scene);
      // While the menu is open, three frames must leave scrollY where it stopped.
      int stopped = Credits.scrollY;
      Phone.frames(3);
      assertEquals(stopped, Credits.scrollY);
      Phone.key(Phone.FIRE);
      Phone.waitForStage(5);
      Phone.key(Phone.SOFT_LEFT);
      assertEquals(0, HG.topScreen().scene);
   }
}
