import javax.microedition.lcdui.Graphics;

/**
 * Stage 1's screen: the title, the rows of the set-up grid with the choice of each (the selected
 * row's in GameScreen's leftPanel and rightPanel, the choice between arrows), and the four bars.
 * Sprite 408 holds the arrows left, right, up and down, lit in its second row while the key acts.
 */
public final class Banner {
   public static int gap;
   // Where a row's name and its choice start, right of the icon; both end a gap from the right
   // edge, and the choice's arrows lie at its two ends.
   public static int leftLabel;
   public static int rightLabel;
   private static int top, rowHeight, barsTop, barX, barWidth, line;

   public static void layout() {
      gap = 6;
      line = TextMetrics.lineHeight(0);
      leftLabel = 3 * gap + TextMetrics.spriteWidth(392, 0);
      rightLabel = leftLabel;
      top = 2 * gap + TextMetrics.lineHeight(2);
      // A row holds two text lines, the name and the choice, or the icon if that is taller, plus
      // the gap below it.
      rowHeight = Math.max(2 * line, TextMetrics.spriteHeight(392, 0)) + gap;
      // The four bars sit at the bottom, each one line and 2 pixels below the last, with a gap
      // above the screen's edge.
      barsTop = TextMetrics.screenHeight - 4 * (line + 2) - gap;
      barX = TextMetrics.screenWidth * 2 / 5;
      // The bar stops where the right-aligned percentage, as wide as "100%", begins.
      barWidth = TextMetrics.screenWidth - barX - 3 * gap - TextMetrics.stringWidth("100%", TextMetrics.font(0));
      // Rows fill the space between the title and the bars: with 200 pixels there and rows of 40,
      // five rows show, or fewer when the grid has fewer.
      Grid.visibleRows = Math.min(Grid.rowCount, (barsTop - top) / rowHeight);
   }

   private static int lit(int timer) {
      // Adds 16, one row of frames on, so the arrow shows lit.
      return timer > 0 ? 16 : 0;
   }

   public static void draw(Graphics g) {
      int w = TextMetrics.screenWidth;
      int arrow = TextMetrics.spriteWidth(408, 0);
      TextMetrics.drawText(g, w / 2, gap, Strings.text(214), 2, 17, 1, 16777215, 4031211);
      TextMetrics.drawSprite(g, w - gap - 2 * arrow - 2, gap, 408, 2 + lit(Grid.upArrowTimer));
      TextMetrics.drawSprite(g, w - gap - arrow, gap, 408, 3 + lit(Grid.downArrowTimer));

      for (int i = 0; i < Grid.visibleRows; i++) {
         int row = Grid.scrollRow + i;
         int y = top + i * rowHeight;
         // cursorRow counts from the first visible row, not from the grid's top.
         boolean selected = i == Grid.cursorRow;
         TextMetrics.drawTile(g, gap, y, w - 2 * gap, rowHeight - gap, 397, selected ? 16777215 : -1, selected ? 4031211 : 2105376);
         // Cells hold 1-based icon numbers. Frames go 16 to a row, with across of them used per
         // sheet row, so with 4 across, icon number 6 gives frame 1 * 16 + 1 = 17.
         int icon = Grid.cells[row][0] - 1;
         int across = TextMetrics.frameCount(392, 0);
         TextMetrics.drawSprite(g, 2 * gap, y + (rowHeight - gap) / 2, 392, icon / across * 16 + icon % across, 6);
         if (selected) {
            GameScreen.leftPanel.draw(g, leftLabel, y, 20);
            GameScreen.rightPanel.draw(g, rightLabel, y + line, 20);
            TextMetrics.drawSprite(g, leftLabel, y + line + line / 2, 408, lit(Grid.leftArrowTimer), 6);
            TextMetrics.drawSprite(g, w - gap, y + line + line / 2, 408, 1 + lit(Grid.rightArrowTimer), 10);
         } else {
            TextMetrics.drawText(g, (leftLabel + w - gap) / 2, y, Strings.text(200 + Grid.cells[row][0]), 0, 17, 1, 12632256, 0);
            TextMetrics.drawText(g, (rightLabel + w - gap) / 2, y + line, Strings.text(220 + Grid.choices[row][Grid.cells[row][2]]), 0, 17, 1, 12632256, 0);
         }
      }

      int[] bars = {Grid.dragBar, Grid.healthBar, Grid.speedBar, Grid.staminaBar};
      for (int i = 0; i < 4; i++) {
         int y = barsTop + i * (line + 2);
         TextMetrics.drawText(g, 2 * gap, y, Strings.text(210 + i), 0, 20, 1, 16777215, 0);
         g.setColor(2105376);
         g.fillRect(barX, y + 2, barWidth, line - 4);
         // Health above 80 is what keeps the player from going on.
         g.setColor(i == 1 && bars[i] > 80 ? 13382451 : 5286496);
         // The fill stops at 100 so it never runs past the bar, while the figure beside it shows
         // the full value.
         g.fillRect(barX, y + 2, barWidth * Math.min(bars[i], 100) / 100, line - 4);
         TextMetrics.drawText(g, w - 2 * gap, y, bars[i] + "%", 0, 24, 1, 16777215, 0);
      }
   }
}
