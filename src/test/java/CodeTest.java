/*
 * Checks that a row of digits typed after the pause key, on the career's selection stage, lets the
 * right key move the selected row past the first, which the career otherwise holds.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CodeTest {
   @Test
   public void theCodeTypedWhilePausedFreesTheCareerRows() throws Exception {
      Phone.startToMenu();
      Phone.command(2, 0);
      Phone.waitForStage(3);
      Phone.key(Phone.UP);
      assertEquals(0, StageNavigator.highlight);
      Phone.key(Phone.RIGHT);
      assertEquals("the career holds its row", 0, StageNavigator.selectedRow);

      // The canvas turns the pound key into game key 1, pause, and each digit key also reaches the
      // game as key 9 plus its digit.
      Phone.key(Canvas.KEY_POUND);
      int[] code = {4, 4, 1, 3, 3, 7};
      for (int i = 0; i < code.length; i++) {
         Phone.key(Canvas.KEY_NUM0 + code[i]);
      }
      assertEquals(6, HG.topScreen().scene);
      Phone.key(Phone.FIRE);
      Phone.key(Phone.SOFT_RIGHT);
      Phone.waitForStage(3);
      // Once freed, each right press moves the selection on by one row, up to row 6.
      for (int row = 1; row <= 6; row++) {
         Phone.key(Phone.RIGHT);
         assertEquals(row, StageNavigator.selectedRow);
      }
   }
}
