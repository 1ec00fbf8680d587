import javax.microedition.lcdui.Graphics;

/**
 * The reader of the long texts the menus offer, such as the help: the text fills the screen, keys
 * up and down and a drag scroll it, and back puts the menu it came from in front again. HG shows it
 * only while no screen is open, so the menu's screen is taken off meanwhile.
 */
public final class Overlay {
   private static Canvas2 box;
   private static Screen under;

   public static void command(int id, int arg) {
      // The top screen is kept before it is popped so that close can push it back.
      under = HG.topScreen();
      HG.popScreen();
      // The height leaves room for the soft-key bar plus 8; the box is drawn 4 down.
      box = new Canvas2(TextMetrics.screenWidth, Screens.softKeyTop() - 8, 0);
      box.setIndent(6, 0);
      box.addText(Strings.text(id), new int[]{0, TextMetrics.screenWidth, 0, 3, 0, 0xffffff, 0x203858});
   }

   private static void close() {
      box = null;
      if (under != null) {
         HG.pushScreen(under);
      }

      under = null;
   }

   public static boolean isActive() {
      return box != null;
   }

   public static void paint(Graphics g) {
      Screens.drawScreen(g, null);
      box.draw(g, 0, 4, 20);
      int y = Screens.softKeyTop();
      g.setColor(0);
      g.fillRect(0, y, TextMetrics.screenWidth, TextMetrics.screenHeight - y);
      // Anchor 24 is RIGHT | TOP, so the back label sits at the right of the bar.
      TextMetrics.drawText(g, TextMetrics.screenWidth - 4, y + 3, Strings.text(23), 0, 24, 0, 0xffffff, 0);
   }

   public static void tick() {
   }

   public static boolean handleKey(int key, boolean repeat) {
      if (key == 2 || key == 5) {
         // Each key moves the text by one line of font 3; key 2 moves it up.
         box.shift((key == 2 ? -1 : 1) * TextMetrics.lineHeight(3));
      } else if (key == 8 && !repeat) {
         close();
      } else {
         return false;
      }

      return true;
   }

   public static boolean handleKeyRelease(int key) {
      return false;
   }

   /** A tap on the back label closes. */
   public static boolean handlePointerPress(int x, int y, boolean released) {
      // Only a release in the right half of the soft-key bar, where the back label is, closes the
      // reader.
      if (released && y >= Screens.softKeyTop() && x >= TextMetrics.screenWidth / 2) {
         close();
      }

      // Always returns true, so a tap never reaches anything else.
      return true;
   }

   public static boolean handlePointerDrag(int x, int y, int prevX, int prevY) {
      // Dragging up shifts the text by the same distance, so it follows the finger.
      box.shift(prevY - y);
      return true;
   }
}
