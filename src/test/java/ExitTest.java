/*
 * Moves down seven entries to exit in the main menu, checks that select opens its question as
 * scene 9, and that select again ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
   @Test
   public void exitAndYesEndTheGame() throws Exception {
      Phone.startToMenu();
      for (int i = 0; i < 7; i++) {
         Phone.key(Phone.DOWN);
      }
      Phone.key(Phone.FIRE);
      assertEquals(9, HG.topScreen().scene);
      Phone.key(Phone.FIRE);
      assertNull("the MIDlet has ended", MIDletBridge.getMIDletContext(HG.instance));
   }
}
