/*
 * Starts the game, checks the splash image, then waits for the main menu and checks its second
 * entry's text. Turning the screen to landscape sets pending scene 115, and turning it back clears
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
   @Test
   public void startShowsTheSplashThenTheMainMenu() throws Exception {
      Phone.start(240, 320);
      assertNotNull("the splash", HG.getSplashImage());
      Phone.toMenu();
      assertEquals(7, HG.topScreen().scene);
      assertTrue(HG.ready);
      assertEquals("Career", Strings.text(HG.topScreen().entry(1)[1]));

      // Turning the phone shows text 115 until it is turned back.
      Phone.onEventThread(new Runnable() {
         public void run() {
            // The size change is sent on the event thread, as the device would send it.
            Phone.canvas().sizeChanged(320, 240);
         }
      });
      assertEquals(115, HG.getPendingSceneId());
      Phone.onEventThread(new Runnable() {
         public void run() {
            Phone.canvas().sizeChanged(240, 320);
         }
      });
      // -1 means that no scene is pending.
      assertEquals(-1, HG.getPendingSceneId());
   }
}
