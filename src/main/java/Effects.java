import javax.microedition.lcdui.Graphics;

/**
 * The stage art's tint and the shared drawings: the backdrop, the overlay, the figure and the
 * bar. setTint chooses, applyTint makes the art again in the chosen tint.
 */
public final class Effects {
   private static int tint = -1;

   /** The theme whose colours tint the art, -1 for none. */
   public static void setTint(int theme) {
      tint = theme;
   }

   /** The character whose art is kept, -1 for all; the placeholder art is one for all. */
   public static void setMask(int variant) {
   }

   public static void applyTint() {
      TextMetrics.flushSheets();
   }

   /** Placeholder art is plain grey, or a dark shade of the tint theme's ground colour. */
   static int placeholderColour() {
      if (tint < 0) {
         return 0xc0c0c0;
      }

      // Darker than the ground it stands on, so that it shows there.
      int at = 3 + tint * 36;
      return HudRenderer.toAlphaColor(HudRenderer.palette[at], HudRenderer.palette[at + 1], HudRenderer.palette[at + 2], 48);
   }

   /**
    * The backdrop above horizonY: the theme's sky (its two colours in HudRenderer.skyColors, top
    * and horizon), stars, and the far, middle and near ridges, up to height high, in the theme's
    * palette entries 24, 6 and 9; moving slides the ridges with scrollPos, the nearer the more.
    */
   public static void drawSky(Graphics g, int scrollPos, int horizonY, int height, boolean moving, int theme, boolean far, boolean middle, boolean near, boolean stars) {
      int top = HudRenderer.skyColors[theme * 2 + 1];
      int bottom = HudRenderer.skyColors[theme * 2];
      // The sky is drawn in bands of 4 pixels, blended from 0 at the top towards 100 at the
      // horizon. A horizonY of 0 or less draws no sky and so never divides by it.
      for (int y = 0; y < horizonY; y += 4) {
         g.setColor(TextMetrics.blend(top, bottom, y * 100 / horizonY));
         g.fillRect(0, y, TextMetrics.screenWidth, 4);
      }

      if (stars) {
         g.setColor(0xffffff);
         for (int i = 0; i < 40; i++) {
            // The star pattern comes from fixed steps, so it is the same each frame; the height is
            // kept at least 1 for the modulo.
            g.fillRect(i * 73 % TextMetrics.screenWidth, i * 151 % (horizonY > 1 ? horizonY : 1), 1, 1);
         }
      }

      for (int layer = 0; layer < 3; layer++) {
         if (layer == 0 && far || layer == 1 && middle || layer == 2 && near) {
            int at = theme * 36 + (layer == 0 ? 24 : layer == 1 ? 6 : 9);
            // The shift binds after the subtraction, so scrollPos 160 slides the far ridge 10, the
            // middle 20 and the near 40.
            int shift = moving ? scrollPos >> 4 - layer : 0;
            g.setColor(HudRenderer.palette[at], HudRenderer.palette[at + 1], HudRenderer.palette[at + 2]);
            for (int x = 0; x < TextMetrics.screenWidth; x += 2) {
               // Weights 3, 2 and 1 on ridges of at most 100 sum to 600, so the far ridge reaches
               // height, the middle half of it and the near a quarter.
               int rise = height * (3 * ridge(x + shift, 97 + layer * 31) + 2 * ridge(x + shift, 41) + ridge(x + shift, 23)) / (600 << layer);
               g.fillRect(x, horizonY - rise, 2, rise);
            }
         }
      }
   }

   // A triangle wave from 0 to 100 along x.
   private static int ridge(int x, int period) {
      // The second modulo brings negative x into range; with period 100, x 0 gives 100 and x 50
      // gives 0.
      return Math.abs((x % period + period) % period * 200 / period - 100);
   }

   /** The soft key's sign in a bottom corner, gap pixels in: side 1 the left one, -1 the right. */
   public static void drawOverlay(Graphics g, int side, int gap) {
      if (side < 0) {
         TextMetrics.drawSprite(g, TextMetrics.screenWidth - gap, TextMetrics.screenHeight - gap, 1, 0, Graphics.BOTTOM | Graphics.RIGHT);
      } else {
         TextMetrics.drawSprite(g, gap, TextMetrics.screenHeight - gap, 1, 1, Graphics.BOTTOM | Graphics.LEFT);
      }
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

      // Anchor 33 is HCENTER | BOTTOM, which puts the feet on x, y.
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
      // The middle is clipped so the last repeated frame stops at the right end; the caller's clip
      // comes back afterwards.
      g.clipRect(x, y, right - x, TextMetrics.spriteHeight(sprite, 0));

      for (; x < right; x += w) {
         TextMetrics.drawSprite(g, x, y, sprite, 1);
      }

      g.setClip(clipX, clipY, clipW, clipH);
   }
}
