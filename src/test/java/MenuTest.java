import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {
   @Test
   public void keysAndTapsMoveThroughTheMenus() throws Exception {
      Phone.startToMenu();
      Screen menu = HG.topScreen();
      assertEquals(0, menu.selected);
      Phone.key(Phone.DOWN);
      Phone.key(Phone.DOWN);
      assertEquals(2, menu.selected);
      Phone.key(Phone.UP);
      assertEquals(1, menu.selected);

      // Exit opens its question in the same screen; back returns to the menu.
      for (int i = 0; i < 8; i++) {
         Phone.key(Phone.DOWN);
      }
      assertEquals(7, menu.selected);
      Phone.key(Phone.FIRE);
      assertEquals(9, menu.scene);
      Phone.key(Phone.SOFT_RIGHT);
      assertEquals(7, menu.scene);

      // A tap on the last entry chooses it, as select does.
      int rowHeight = TextMetrics.lineHeight(1) + 10;
      int top = TextMetrics.lineHeight(2) + 16;
      Phone.tap(120, top + 7 * rowHeight + rowHeight / 2);
      assertEquals(9, menu.scene);
      Phone.tap(120, top + 1 * rowHeight + rowHeight / 2);
      assertEquals(7, menu.scene);
      assertEquals(menu, HG.topScreen());
   }
}
