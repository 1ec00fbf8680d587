/*
 * Starting at 320 by 240, the game holds pending scene 116, sticky, and keeps it over five frames;
 * select then ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LandscapeTest {
   @Test
   public void startingInLandscapeShowsText116AndAKeyEndsTheGame() throws Exception {
      Phone.start(320, 240);
      assertEquals(116, HG.getPendingSceneId());
      assertTrue(HG.isSticky());
      Phone.frames(5);
      assertEquals(116, HG.getPendingSceneId());
      Phone.key(Phone.FIRE);
      assertNull("the MIDlet has ended", MIDletBridge.getMIDletContext(HG.instance));
   }
}
