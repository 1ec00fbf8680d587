import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's full-screen canvas. It hands painting, keys, the pointer, size changes and hiding
 * on to HG, with the device's keys turned into the game's key numbers.
 */
public final class an extends Canvas {
   private int lastX;
   private int lastY;

   public an() {
      setFullScreenMode(true);
   }

   protected void paint(Graphics g) {
      HG.paint(g);
   }

   /** 1 pause, 2 up, 3 left, 4 right, 5 down, 6 select, 7 left soft key, 8 right soft key. */
   private int gameKey(int code) {
      // The soft key codes are turned into keys before getGameAction is asked.
      if (code == -6) {
         return 7;
      }

      if (code == -7) {
         return 8;
      }

      // Both pause, ahead of any game action the device gives them.
      if (code == KEY_POUND || code == KEY_STAR) {
         return 1;
      }

      int action = 0;
      // getGameAction throws IllegalArgumentException for a code that is no key; that leaves 0, no
      // key.
      try {
         action = getGameAction(code);
      } catch (Exception ex) {
      }

      switch (action) {
         case UP:
            return 2;
         case LEFT:
            return 3;
         case RIGHT:
            return 4;
         case DOWN:
            return 5;
         case FIRE:
            return 6;
      }

      return 0;
   }

   /** Every key is also key 0, any key; a digit key also goes as its digit, keys 9 to 18. */
   protected void keyPressed(int code) {
      // Any key goes before the mapped key, so a handler sees key 0 first.
      HG.handleKey(0, false, false);
      int key = gameKey(code);
      if (key != 0) {
         HG.handleKey(key, false, false);
      }

      // KEY_NUM5 goes as key 14. A digit the device maps to a game action, such as 2 for up, goes
      // as both.
      if (code >= KEY_NUM0 && code <= KEY_NUM9) {
         HG.handleKey(9 + code - KEY_NUM0, false, false);
      }

      // An unmapped key goes on as 0.
      Refresher.press(key);
   }

   protected void keyReleased(int code) {
      int key = gameKey(code);
      Refresher.release(key);
      HG.handleKeyRelease(key);
   }

   protected void pointerPressed(int x, int y) {
      // Kept so that each drag reports its previous point.
      lastX = x;
      lastY = y;
      HG.handlePointerPress(x, y, false, false);
   }

   protected void pointerDragged(int x, int y) {
      HG.handlePointerDrag(x, y, lastX, lastY);
      lastX = x;
      lastY = y;
   }

   protected void pointerReleased(int x, int y) {
      // A release goes as a press with its release flag set, then as the tap's end.
      HG.handlePointerPress(x, y, true, false);
      HG.handleTapEnd(x, y);
   }

   protected void sizeChanged(int width, int height) {
      HG.onSizeChanged(width, height);
   }

   protected void hideNotify() {
      // Hiding pauses the game; showing it again leaves resuming to the player.
      HG.setPaused(true);
   }
}
