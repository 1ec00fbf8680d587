import javax.microedition.lcdui.Graphics;

/**
 * The selection screen of stage 3, top down: the title (GameScreen.leftPanel), the row line
 * (rightPanel) with the row's picture, the row's three events with their best results from
 * Progress, and the character line (centerPanel) with its figure. StageNavigator.highlight
 * frames one line: 0 the row, 1 to 3 the events, 4 the character; the chosen event is lit.
 */
public final class Results {
   // The widths of the title, the row line and the character line.
   public static int titleWidth, rowWidth, characterWidth;
   private static int lineHeight, eventHeight;

   public static void layout() {
      titleWidth = TextMetrics.screenWidth;
      rowWidth = TextMetrics.screenWidth - 2 * HudRenderer.margin;
      characterWidth = rowWidth;
      lineHeight = TextMetrics.lineHeight(0) + 6;
      // An event's box fits its picture or two text lines, whichever is taller, plus 3 above and 3
      // below.
      eventHeight = Math.max(TextMetrics.spriteHeight(497, 0), 2 * TextMetrics.lineHeight(0)) + 6;
   }

   public static void draw(Graphics g) {
      int row = StageNavigator.selectedRow;
      int m = HudRenderer.margin;
      int middle = TextMetrics.screenWidth / 2;
      int y = m;
      GameScreen.leftPanel.draw(g, middle, y, 17);
      y += lineHeight;
      line(g, y, lineHeight, 0, false);
      GameScreen.rightPanel.draw(g, middle, y + 3, 17);
      y += lineHeight + 4;
      // Row pictures are three sprite ids apart: row 2 uses 483.
      TextMetrics.drawSprite(g, middle, y, 477 + 3 * row, 0, 17);
      y += TextMetrics.spriteHeight(477 + 3 * row, 0) + 4;

      for (int column = 0; column < 3; column++) {
         // The events of all rows in one run, three a row: row 2, column 1 is event 7, shown as 8.
         int event = row * 3 + column;
         line(g, y, eventHeight, column + 1, column == StageNavigator.selectedColumn);
         // Event pictures step by 4 a row and 1 a column: row 1, column 2 is 503.
         TextMetrics.drawSprite(g, 2 * m, y + 3, 497 + 4 * row + column, 0, 20);
         int x = 3 * m + TextMetrics.spriteWidth(497 + 4 * row + column, 0);
         TextMetrics.drawText(g, x, y + 3, Strings.text(140) + " " + (event + 1), 0, 20, 1, 16777215, 0);
         StringBuffer best = new StringBuffer();
         for (int k = 0; k < 3; k++) {
            int value = Progress.getValue(event, k);
            best.append(k == 0 ? "" : "   ");
            // A negative value shows as a dash.
            if (value < 0) {
               best.append('-');
            } else if (k == 2) {
               // Result 2 is a time in tenths: 754 shows as 1:15.4.
               best.append(value / 600).append(':').append(value % 600 / 100).append(value % 100 / 10).append('.').append(value % 10);
            } else {
               // Result 1 is a percentage and result 0 a plain number.
               best.append(value).append(k == 1 ? "%" : "");
            }
         }

         TextMetrics.drawText(g, x, y + 3 + TextMetrics.lineHeight(0), best.toString(), 0, 20, 1, 16776960, 0);
         y += eventHeight + 4;
      }

      line(g, y, lineHeight, 4, false);
      GameScreen.centerPanel.draw(g, middle, y + 3, 17);
      // The figure is centred in the room below.
      Hud.draw(g, middle, (y + lineHeight + TextMetrics.screenHeight) / 2);
   }

   /** A line's box, framed while highlighted, lit while chosen. */
   private static void line(Graphics g, int y, int height, int index, boolean chosen) {
      int m = HudRenderer.margin;
      // Only the highlighted line gets a frame; -1 leaves it out.
      TextMetrics.drawTile(g, m, y, TextMetrics.screenWidth - 2 * m, height, 397, StageNavigator.highlight == index ? 16777215 : -1, chosen ? 4031211 : 2105440);
   }
}
