import javax.microedition.lcdui.Graphics;

/**
 * The stage art's tint and the shared drawings: the backdrop, the overlay, the figure and the
 * bar. setTint and setMask choose, applyTint makes the art again in the chosen tint.
 */
public final class Effects {
   private static int tint = -1;
   private static int mask = -1;

   /** The theme whose colours tint the art, -1 for none. */
   public static void setTint(int theme) {
      tint = theme;
   }

   /** The variant whose art is kept, -1 for all. */
   public static void setMask(int variant) {
      mask = variant;
   }

   public static void applyTint() {
      TextMetrics.flushSheets();
   }

   /** Placeholder art is plain grey, or the tint theme's ground colour. */
   static int placeholderColour() {
      if (tint < 0) {
         return 0xc0c0c0;
      }

      int at = 3 + tint * 36;
      return HudRenderer.palette[at] << 16 | HudRenderer.palette[at + 1] << 8 | HudRenderer.palette[at + 2];
   }

   public static void drawSky(Graphics g, int scrollPos, int horizonY, int height, boolean moving, int theme, boolean far, boolean middle, boolean near, boolean stars) {
   }

   public static void drawOverlay(Graphics g, int side, int mode) {
   }

   /**
    * The player's character standing with its feet at x, y: frame index of its sprite
    * (566 + 14 per character), over a shadow when asked.
    */
   public static void drawFigure(Graphics g, int x, int y, int index, boolean shadow) {
      int id = 566 + Hud.currentIndex() * 14;
      if (shadow) {
         int w = TextMetrics.spriteWidth(id, 0);
         g.setColor(0x202020);
         g.fillArc(x - w / 2, y - 3, w, 6, 0, 360);
      }

      TextMetrics.drawSprite(g, x, y, id, index, 33);
   }

   /**
    * A bar of the sprite's frame 1 repeated across width, with frame 0 as its left end when mode
    * has bit 1 and frame 2 as its right end when it has bit 2.
    */
   public static void drawBar(Graphics g, int x, int y, int width, int sprite, int mode) {
      int w = TextMetrics.spriteWidth(sprite, 0);
      int right = x + width;
      if ((mode & 1) != 0) {
         TextMetrics.drawSprite(g, x, y, sprite, 0);
         x += w;
      }

      if ((mode & 2) != 0) {
         right -= w;
         TextMetrics.drawSprite(g, right, y, sprite, 2);
      }

      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      g.clipRect(x, y, right - x, TextMetrics.spriteHeight(sprite, 0));

      for (; x < right; x += w) {
         TextMetrics.drawSprite(g, x, y, sprite, 1);
      }

      g.setClip(clipX, clipY, clipW, clipH);
   }
}
