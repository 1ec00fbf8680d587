import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A box of text and image items, drawn one under another and scrolled by shift. A text item keeps
 * its wrapped lines and its attributes: [1] width, [2] height, [3] font, [5] colour,
 * [6] outline colour. An image item is a sprite id with [1] width and [2] height.
 */
public final class Canvas2 {
   public int width;
   public int layout;
   public int visibleHeight;
   public int contentHeight;
   public int maxItemWidth;
   public int marginLeft;
   public int marginTop;
   // A String[] of wrapped lines for a text item, an Integer sprite id for an image item.
   public Vector items = new Vector();
   public Vector itemData = new Vector();
   private int originX;
   private int originY;
   private int indent;
   private int scroll;

   /** Layout bit 1 centres the lines, bit 4 keeps each text to one line. */
   public Canvas2(int width, int height, int layout) {
      setSize(width, height, layout);
   }

   /** Sets the box's size and empties it. */
   public void setSize(int width, int height, int layout) {
      this.width = width;
      this.visibleHeight = height;
      this.layout = layout;
      items.removeAllElements();
      itemData.removeAllElements();
      contentHeight = 0;
      maxItemWidth = 0;
      scroll = 0;
   }

   /** Where the box's content starts inside the point it is drawn at. */
   public void setOrigin(int x, int y) {
      originX = x;
      originY = y;
   }

   /** The inset of text from both sides of the box. */
   public void setIndent(int x, int y) {
      // Only x is kept; the text is inset by it on each side.
      indent = x;
   }

   public void setScroll(int x, int y) {
      // Only y is kept, and unlike shift it is not clamped, so a negative value starts the content
      // below the box's top.
      scroll = y;
   }

   /** Scrolls by dy, within the content. */
   public void shift(int dy) {
      scroll += dy;
      if (scroll > contentHeight - visibleHeight) {
         scroll = contentHeight - visibleHeight;
      }

      // The lower bound is applied last, so content shorter than the box stays at 0.
      if (scroll < 0) {
         scroll = 0;
      }
   }

   public void addText(String text, int[] attrs) {
      // The width a wrapped line may take; the indent counts once for each side.
      int room = width - marginLeft - 2 * indent - originX;
      String[] lines = (layout & 4) != 0 ? new String[]{text} : Strings.wrap(text, TextMetrics.font(attrs[3]), room);
      items.addElement(lines);
      itemData.addElement(attrs);
      // contentHeight grows by each item's lines, and shift clamps against it.
      contentHeight += lines.length * TextMetrics.lineHeight(attrs[3]);
      maxItemWidth = Math.max(maxItemWidth, Math.min(attrs[1], room));
   }

   /** Draws the box with its visible height, x and y at the anchor's point of it. */
   public void draw(Graphics g, int x, int y, int anchor) {
      x = TextMetrics.anchorX(x, width, anchor);
      y = TextMetrics.anchorY(y, visibleHeight, anchor);
      // The caller's clip is restored afterwards, and clipRect only narrows it, so nothing draws
      // outside the box or the old clip.
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      g.clipRect(x, y, width, visibleHeight);
      int left = x + originX + marginLeft + indent;
      // Raising scroll moves every item up by the same amount.
      int top = y + originY + marginTop - scroll;

      for (int i = 0; i < items.size(); i++) {
         Object item = items.elementAt(i);
         int[] data = (int[])itemData.elementAt(i);
         if (item instanceof Integer) {
            TextMetrics.drawSprite(g, x + width / 2, top, ((Integer)item).intValue(), 0, 17);
            top += data[2];
         } else {
            String[] lines = (String[])item;
            for (int line = 0; line < lines.length; line++) {
               // Centred lines use the box's middle, so origin, margin and indent play no part.
               int lineX = (layout & 1) != 0 ? x + width / 2 : left;
               TextMetrics.drawText(g, lineX, top, lines[line], data[3], (layout & 1) != 0 ? 17 : 20, 1, data[5], data[6]);
               top += TextMetrics.lineHeight(data[3]);
            }
         }
      }

      g.setClip(clipX, clipY, clipW, clipH);
   }
}
