import javax.microedition.lcdui.Graphics;

/**
 * The figure under the selection screen's character line: the sprite of the character shown
 * (566 + 14 * index), placed by its width and height modes (0 from the left or top, 1 from the
 * right or bottom, 2 centred) and offsets, on the frame cursor or, with cursor -1, stepping
 * through its frames (scroll counts the steps). The screen has one figure, index 0.
 */
public final class Hud {
   /**
    * The setters take an index but keep one figure's values, so the index is not used.
    */
   private static int shown, widthMode, heightMode, offsetX, offsetY, cursor = -1, scroll;

   public static void init() {
      shown = 0;
      cursor = -1;
      scroll = 0;
   }

   /** The character chosen, whose sprites the later stages use. */
   public static int currentIndex() {
      return GameScreen.characterIndex;
   }

   public static void setCursor(int index, int value) {
      cursor = value;
   }

   public static void setHeightMode(int index, int value) {
      heightMode = value;
   }

   public static void setWidthMode(int index, int value) {
      widthMode = value;
   }

   public static void setOffsetX(int index, int value) {
      offsetX = value;
   }

   public static void setOffsetY(int index, int value) {
      offsetY = value;
   }

   public static void setScroll(int index, int value) {
      scroll = value;
   }

   public static void showStage(int index) {
      shown = index;
   }

   static void draw(Graphics g, int x, int y) {
      int id = 566 + 14 * shown;
      // With cursor -1, each frame of the sprite shows for two draws. With 4 frames, scroll 0 to 7
      // gives frames 0, 0, 1, 1, 2, 2, 3, 3.
      int frame = cursor >= 0 ? cursor : scroll++ / 2 % TextMetrics.frameCount(id, 0);
      // widthMode picks from the first three anchors and heightMode from the last three, so each
      // must be 0 to 2.
      int[] anchors = new int[]{Graphics.LEFT, Graphics.RIGHT, Graphics.HCENTER, Graphics.TOP, Graphics.BOTTOM, Graphics.VCENTER};
      TextMetrics.drawSprite(g, x + offsetX, y + offsetY, id, frame, anchors[widthMode] | anchors[3 + heightMode]);
   }
}
