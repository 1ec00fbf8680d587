/*
 * Starts the game at its main menu and checks how the frame state moves between screens (1) and
 * paused (2): the pound and star keys, the canvas being hidden, a tap, and a stalled frame.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {
   @Test
   public void pauseKeyHidingAndStallPauseAndKeyOrTapResumes() throws Exception {
      Phone.startToMenu();
      Phone.key(Canvas.KEY_POUND);
      assertEquals(2, Phone.state());
      Phone.key(Canvas.KEY_STAR);
      assertEquals(1, Phone.state());

      Phone.onEventThread(new Runnable() {
         public void run() {
            Phone.canvas().hideNotify();
         }
      });
      // Two frames give the game's loop time to notice the hidden canvas before the state is read.
      Phone.frames(2);
      assertEquals(2, Phone.state());
      Phone.tap(120, 300);
      assertEquals(1, Phone.state());

      // A frame 3 s late is taken for a suspended phone.
      Phone.onEventThread(new Runnable() {
         public void run() {
            HG.sleepMillis(3200);
         }
      });
      Phone.frames(2);
      assertEquals(2, Phone.state());
   }
}
