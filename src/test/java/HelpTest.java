/*
 * On a 128 by 160 screen, opens help from the sixth menu entry and checks for state 10, that a
 * down key scrolls its box, that a downward drag brings the scroll back to 0, and that the right
 * soft key returns to the same menu screen at scene 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class HelpTest {
   @Test
   public void helpOpensScrollsAndCloses() throws Exception {
      Phone.start(128, 160);
      Phone.toMenu();
      Screen menu = HG.topScreen();
      for (int i = 0; i < 5; i++) {
         Phone.key(Phone.DOWN);
      }
      Phone.key(Phone.FIRE);
      Phone.frames(2);
      assertEquals(10, Phone.state());

      Phone.key(Phone.DOWN);
      assertTrue(scroll() > 0);
      Phone.onEventThread(new Runnable() {
         public void run() {
            // The drag goes 20 pixels downward from where the press started; the check below
            // expects the scroll back at 0.
            Phone.canvas().pointerPressed(60, 40);
            Phone.canvas().pointerDragged(60, 60);
         }
      });
      assertEquals(0, scroll());

      Phone.key(Phone.SOFT_RIGHT);
      Phone.frames(2);
      assertEquals(1, Phone.state());
      assertEquals(menu, HG.topScreen());
      assertEquals(7, menu.scene);
   }

   /**
    * Overlay's box is a private static field and Canvas2's scroll is private, so both are read by
    * reflection; get(null) works only because box is static.
    */
   private static int scroll() throws Exception {
      Field box = Overlay.class.getDeclaredField("box");
      box.setAccessible(true);
      Field scroll = Canvas2.class.getDeclaredField("scroll");
      scroll.setAccessible(true);
      return scroll.getInt(box.get(null));
   }
}
