import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen size, fonts, text and sprites. A sprite is an id with a frame size and a sheet of
 * frames; /sprites.txt gives the sizes, and a frame number is row << 4 | column, with 512 added
 * for a mirrored frame.
 */
public final class TextMetrics {
   public static int screenWidth;
   public static int screenHeight;
   // Font 0 labels, 1 captions and messages, 2 titles, 3 the message box.
   private static final Font[] fonts = new Font[]{
         Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
         Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
         Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE),
         Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)};
   private static final int SPRITES = 1024;
   // Per sprite id: frame width, frame height, frames across and rows of frames, and the layer
   // bits it belongs to; ids that /sprites.txt leaves out are one 16x16 frame.
   private static short[][] sizes;
   private static Image[] sheets = new Image[SPRITES];
   private static int layers;
   private static boolean[] items = new boolean[SPRITES];

   private static short[] size(int id) {
      if (sizes == null) {
         loadSizes();
      }

      // An id out of range reads id 0's size.
      return sizes[id >= 0 && id < SPRITES ? id : 0];
   }

   /** Lines "first[-last] width height across rows [layer]"; a later line wins. */
   private static synchronized void loadSizes() {
      if (sizes != null) {
         return;
      }

      short[][] table = new short[SPRITES][];
      // One shared array for every unlisted id.
      short[] plain = new short[]{16, 16, 1, 1, 0};

      for (int id = 0; id < SPRITES; id++) {
         table[id] = plain;
      }

      String[] lines = Strings.lines(read("/sprites.txt"));

      for (int i = 0; i < lines.length; i++) {
         String[] v = Strings.split(lines[i].trim(), ' ');
         // The length test comes first, so a blank line never reaches charAt.
         if (v.length < 5 || v[0].charAt(0) == '#') {
            continue;
         }

         int dash = v[0].indexOf('-');
         int first = Integer.parseInt(dash < 0 ? v[0] : v[0].substring(0, dash));
         int last = dash < 0 ? first : Integer.parseInt(v[0].substring(dash + 1));
         short[] entry = new short[5];
         // "7 10 12 2 1" makes id 7 two 10x12 frames across and one row; a missing layer field
         // leaves 0.
         for (int k = 1; k < v.length && k <= 5; k++) {
            entry[k - 1] = Short.parseShort(v[k]);
         }

         // Ids past 1023 in a range are ignored.
         for (int id = first; id <= last && id < SPRITES; id++) {
            table[id] = entry;
         }
      }

      // Set last, because size tests sizes for null.
      sizes = table;
   }

   /** The whole of a resource as bytes, or null when it is absent. */
   public static byte[] read(String name) {
      try {
         InputStream in = TextMetrics.class.getResourceAsStream(name);
         if (in == null) {
            return null;
         }

         // The buffer doubles each time it fills (4096, 8192, ...) and is cut to length at the
         // end.
         byte[] data = new byte[4096];
         int length = 0;
         int n;
         while ((n = in.read(data, length, data.length - length)) > 0) {
            length += n;
            // It grows the moment it is full, so read is never asked for 0 bytes, which would
            // return 0 and end the loop early.
            if (length == data.length) {
               byte[] grown = new byte[length * 2];
               System.arraycopy(data, 0, grown, 0, length);
               data = grown;
            }
         }

         in.close();
         byte[] result = new byte[length];
         System.arraycopy(data, 0, result, 0, length);
         return result;
      } catch (Exception ex) {
         return null;
      }
   }

   public static int spriteWidth(int id, int frame) {
      return size(id)[0];
   }

   public static int spriteHeight(int id, int frame) {
      return size(id)[1];
   }

   /** Frames across one row of the sprite's sheet. */
   public static int frameCount(int id, int axis) {
      return size(id)[2];
   }

   /**
    * The sprite's sheet: /sprite<id>.png where the art exists, else a placeholder with every
    * frame a plain box, in the tint that Effects has applied.
    */
   private static Image sheet(int id) {
      if (id < 0 || id >= SPRITES) {
         return null;
      }

      Image image = sheets[id];
      if (image == null) {
         short[] s = size(id);
         try {
            image = Image.createImage("/sprite" + id + ".png");
         } catch (Exception ex) {
            // No image can be made from sizes of 0 or less; null makes the sprite draw nothing.
            if (s[0] <= 0 || s[1] <= 0) {
               return null;
            }

            // The sheet is frames across by rows: two 10x12 frames across in one row make 20x12.
            int w = s[0] * s[2];
            int h = s[1] * s[3];
            int[] rgb = new int[w * h];
            int fill = Effects.placeholderColour();
            for (int y = 0; y < h; y++) {
               for (int x = 0; x < w; x++) {
                  boolean edge = x % s[0] == 0 || y % s[1] == 0 || x % s[0] == s[0] - 1 || y % s[1] == s[1] - 1;
                  // Border pixels of each frame get more alpha than the inside.
                  rgb[y * w + x] = edge ? fill | 0xA0000000 : fill | 0x40000000;
               }
            }

            image = Image.createRGBImage(rgb, w, h, true);
         }

         // Kept, so a later change of tint needs flushSheets.
         sheets[id] = image;
      }

      return image;
   }

   /** Drops the sheets made so far, so they are made again in the current tint. */
   public static void flushSheets() {
      // Every sheet is made again on its next draw.
      sheets = new Image[SPRITES];
   }

   public static void drawSprite(Graphics g, int x, int y, int id) {
      drawSprite(g, x, y, id, 0, 20);
   }

   public static void drawSprite(Graphics g, int x, int y, int id, int frame) {
      drawSprite(g, x, y, id, frame, 20);
   }

   /** Draws one frame with x and y at the anchor's point of it. */
   public static void drawSprite(Graphics g, int x, int y, int id, int frame, int anchor) {
      Image image = sheet(id);
      if (image == null) {
         return;
      }

      short[] s = size(id);
      // Low 4 bits are the column, the next 5 the row, and 512 mirrors; both wrap by the sheet
      // size. Frame 0x213 on a 2x1 sheet is column 1, row 0, mirrored.
      int column = (frame & 15) % s[2];
      int row = (frame >> 4 & 31) % s[3];
      x = anchorX(x, s[0], anchor);
      y = anchorY(y, s[1], anchor);
      // Transform 2 is Sprite.TRANS_MIRROR; x and y are already the top left, hence anchor 20.
      g.drawRegion(image, column * s[0], row * s[1], s[0], s[1], (frame & 512) != 0 ? 2 : 0, x, y, 20);
   }

   static int anchorX(int x, int width, int anchor) {
      if ((anchor & Graphics.HCENTER) != 0) {
         // HCENTER wins over RIGHT.
         return x - width / 2;
      }

      return (anchor & Graphics.RIGHT) != 0 ? x - width : x;
   }

   static int anchorY(int y, int height, int anchor) {
      if ((anchor & Graphics.VCENTER) != 0) {
         return y - height / 2;
      }

      // BASELINE is treated as the bottom, as for BOTTOM.
      return (anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0 ? y - height : y;
   }

   /** A box: fill and line colours, -1 for none, with the sprite's frame at each corner. */
   public static void drawTile(Graphics g, int x, int y, int width, int height, int id, int lineColour, int fillColour) {
      if (fillColour != -1) {
         g.setColor(fillColour);
         g.fillRect(x, y, width, height);
      }

      if (lineColour != -1) {
         g.setColor(lineColour);
         // drawRect spans width + 1 pixels, hence the -1 to match the fill.
         g.drawRect(x, y, width - 1, height - 1);
      }

      // The frame sits inside each corner: as it is on the left, mirrored on the right.
      drawSprite(g, x, y, id, 0, 20);
      drawSprite(g, x + width, y, id, 512, 24);
      drawSprite(g, x, y + height, id, 0, 36);
      drawSprite(g, x + width, y + height, id, 512, 40);
   }

   /** A number in the digit sprite's frames 0 to 9, placed by the anchor as one block. */
   public static void drawNumber(Graphics g, int x, int y, int value, int anchor, int digitSprite) {
      // The sign is dropped: -42 draws as 42.
      String digits = String.valueOf(value < 0 ? -value : value);
      int w = spriteWidth(digitSprite, 0);
      x = anchorX(x, w * digits.length(), anchor);
      y = anchorY(y, spriteHeight(digitSprite, 0), anchor);

      for (int i = 0; i < digits.length(); i++) {
         // A digit's character minus '0' is its frame, 0 to 9.
         drawSprite(g, x + i * w, y, digitSprite, digits.charAt(i) - '0', 20);
      }
   }

   public static Font font(int index) {
      // Any other index, -1 included, gets the default font.
      return index >= 0 && index < fonts.length ? fonts[index] : Font.getDefaultFont();
   }

   public static int lineHeight(int index) {
      return font(index).getHeight();
   }

   public static int stringWidth(String text, Font font) {
      return font.stringWidth(text);
   }

   /**
    * Text in font fontIndex (-1 the default font); style 1 outlines it in the second colour.
    */
   public static void drawText(Graphics g, int x, int y, String text, int fontIndex, int anchor, int style, int colour, int outlineColour) {
      g.setFont(font(fontIndex));
      // The outline is the text drawn one pixel off in four directions, with the text drawn over
      // it last.
      if (style == 1) {
         g.setColor(outlineColour);
         g.drawString(text, x - 1, y, anchor);
         g.drawString(text, x + 1, y, anchor);
         g.drawString(text, x, y - 1, anchor);
         g.drawString(text, x, y + 1, anchor);
      }

      g.setColor(colour);
      g.drawString(text, x, y, anchor);
   }

   public static void fillBackdrop(Graphics g, int colour) {
      // The whole screen is clipped first, so a clip left from a list does not limit the fill.
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(colour);
      g.fillRect(0, 0, screenWidth, screenHeight);
   }

   /** The colour behind splash image n. */
   public static int splashColour(int n) {
      return 16777215;
   }

   /** Mixes from the first colour toward the second by percent. */
   public static int blend(int from, int to, int percent) {
      return HudRenderer.mixColor(HudRenderer.red(from), HudRenderer.green(from), HudRenderer.blue(from), 100 - percent,
            HudRenderer.red(to), HudRenderer.green(to), HudRenderer.blue(to), percent);
   }

   /** Ends a clipped layer: drawing goes back to the whole screen. */
   public static void resetClip(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
   }

   /** Layers are bits of the stage art that enterState keeps loaded. */
   public static void setLayer(int layer, boolean on) {
      // layer is a bit mask; several bits can be set or cleared at once.
      layers = on ? layers | layer : layers & ~layer;
   }

   /** An item is a sprite that enterState keeps loaded on its own. */
   public static void setItem(int id, boolean on) {
      if (id >= 0 && id < SPRITES) {
         items[id] = on;
      }
   }

   /** A sprite is loaded when it is an item that is on or lies in a layer that is on. */
   public static boolean isUnlocked(int id) {
      // The layer bits come from /sprites.txt; unlisted ids have none, so only setItem can turn
      // them on.
      return id >= 0 && id < SPRITES && (items[id] || (size(id)[4] & layers) != 0);
   }
}
