/*
 * Lays out and draws a scene in horizontal bands. layoutScene() splits the screen height among
 * header, top bar, an optional band, footer and lower range using sprite sizes, and scatters 20
 * decoration items. drawScene() then paints ground tiles, sky, band, footer icons, four slot
 * sprites with their amounts, the items, a rising panel and a sliding progress bar. drawScene
 * reads only positions stored by layoutScene, so layout must run first. Thresholds values and
 * progressPerMille drive the moving parts.
 */
import javax.microedition.lcdui.Graphics;

public final class SceneRenderer {
   private static int headerHeight;
   private static int topBarHeight;
   private static int slotWidth;
   private static int baseY;
   private static int bandHeight;
   private static int bandTop;
   private static int footerHeight;
   private static int footerTop;
   private static int rangeHeight;
   private static int footerBottom;
   private static int skyBottom;
   public static int badgeX;
   private static int hudOffset;
   private static int panelX;
   private static int lowerY;
   private static int scrollOffset = 0;
   private static int trackY;
   public static int barStep;
   public static int progressPerMille;
   public static int[] itemX;
   public static int[] itemY;
   public static int[] itemSprite;
   private static int itemCount;
   /**
    * Per-slot x offsets, scaled by 6/4 when the slot amounts are drawn.
    */
   private static int[] slotOffsets = new int[]{9, 22, 9, 11};
   public static int panelSize = 90;
   public static int panelInset;

   /**
    * Spare height is the screen less the fixed bands. For example, on a 320 px screen with header
    * 28, bar 60, footer 40 and range 50, spare is 142; the band takes 30, leaving 112; half (56)
    * grows the range to 106. If sprite 558 is 80 high, the range is cut to 80 and spare becomes
    * 82, so skyBottom is 28 + 60 + 82 = 170.
    */
   public static void layoutScene() {
      barStep = 6;
      headerHeight = TextMetrics.lineHeight(0) + 12;
      badgeX = TextMetrics.screenWidth / 5;
      hudOffset = 6;
      topBarHeight = TextMetrics.spriteHeight(529, 0);
      slotWidth = TextMetrics.spriteWidth(529, 0);
      bandHeight = 0;
      footerHeight = TextMetrics.spriteHeight(539, 0);
      rangeHeight = TextMetrics.spriteHeight(553, 0) + 12;
      int spare = TextMetrics.screenHeight - (headerHeight + topBarHeight + bandHeight + footerHeight + rangeHeight);
      if (spare > 30) {
         bandHeight = 30;
         spare -= bandHeight;
      }

      if (spare > 0) {
         int half = spare / 2;
         rangeHeight += half;
         spare -= half;
         if (rangeHeight > TextMetrics.spriteHeight(558, 0)) {
            spare += rangeHeight - TextMetrics.spriteHeight(558, 0);
            rangeHeight = TextMetrics.spriteHeight(558, 0);
         }
      }

      skyBottom = headerHeight + topBarHeight + spare;
      // The top bar sits directly above skyBottom, and the band, footer and lower rows follow
      // below it.
      baseY = skyBottom - topBarHeight;
      bandTop = baseY + topBarHeight;
      footerTop = bandTop + bandHeight;
      footerBottom = footerTop + footerHeight;
      panelX = TextMetrics.screenWidth / 2 - TextMetrics.spriteWidth(551, 0) / 2;
      lowerY = TextMetrics.screenHeight - TextMetrics.spriteHeight(553, 0);
      trackY = lowerY;
      int x = 0;
      int frame = 0;
      itemCount = 0;
      itemX = new int[20];
      itemY = new int[20];
      itemSprite = new int[20];

      // The first row is laid out along footerBottom - 6, with a gap of 18 to 35 pixels plus the
      // sprite width; it stops at the screen edge or at 20 items.
      for(; x < TextMetrics.screenWidth; x = x + (18 + Rng.next(18)) + TextMetrics.spriteWidth(frame + 555, 0)) {
         frame = (frame + (Rng.next(2) + 1)) % 3;
         int rowY = footerBottom - 6;
         itemX[itemCount] = x;
         itemY[itemCount] = rowY;
         itemSprite[itemCount] = frame + 555;
         ++itemCount;
         if (itemCount >= 20) {
            x = TextMetrics.screenWidth;
         }
      }

      // The rest advance x by 72 plus up to a quarter of the width, wrapped by modulo and moved 24
      // px left so items can start partly off screen; y falls at random within the range below the
      // footer.
      while(itemCount < 20) {
         x += Rng.next(TextMetrics.screenWidth / 4) + 72;
         int rowY = Rng.next(rangeHeight) + footerBottom + 12;
         frame = (frame + (Rng.next(2) + 1)) % 5;
         itemX[itemCount] = x % TextMetrics.screenWidth - 24;
         itemY[itemCount] = rowY;
         itemSprite[itemCount] = frame + 559;
         ++itemCount;
      }

   }

   public static void drawScene(Graphics graphics) {
      for(int x = 0; x < TextMetrics.screenWidth; x += TextMetrics.spriteWidth(558, 0)) {
         TextMetrics.drawSprite(graphics, x, TextMetrics.screenHeight, 558, 0, 32);
      }

      Effects.drawSky(graphics, 0, skyBottom, 100, false, GameScreen.worldIndex / 3, true, true, true, false);

      for(int x = 0; x < TextMetrics.screenWidth; x += TextMetrics.spriteWidth(540, 0)) {
         TextMetrics.drawSprite(graphics, x, bandTop, 540 + Thresholds.marksShown, 0, 32);
      }

      graphics.setColor(9009016);
      graphics.fillRect(0, footerTop, TextMetrics.screenWidth, footerHeight + 2);
      Effects.drawBar(graphics, 6, footerTop, TextMetrics.screenWidth - 12, 539, 3);
      // Four icons (545 to 548) share the leftover width in gaps of one seventh, starting two gaps
      // in. For example, width 240 and 30 px icons leave 120, giving gaps of 17 and a first x of
      // 34.
      int iconSpace = TextMetrics.screenWidth - 4 * TextMetrics.spriteWidth(546, 0);
      int iconGap = iconSpace / 7;
      int iconX = iconGap << 1;

      for(int icon = 0; icon < 4; ++icon) {
         TextMetrics.drawSprite(graphics, iconX, footerTop + 18, icon + 545);
         iconX += iconGap + TextMetrics.spriteWidth(icon + 545, 0);
      }

      graphics.setColor(4996174);
      graphics.fillRect(0, bandTop, TextMetrics.screenWidth, bandHeight);
      graphics.setColor(12365729);
      graphics.fillRect(0, bandTop + 1, TextMetrics.screenWidth, bandHeight - 2);
      // Slots get quarter-width gaps with half a gap at the left; slot 1 is moved 9 px left and
      // slot 2 moves back, so only slot 1 is shifted.
      int slotSpace = TextMetrics.screenWidth - 4 * slotWidth;
      int slotGap = slotSpace / 4;
      int slotX = slotGap / 2;

      for(int slot = 0; slot < 4; ++slot) {
         int level;
         // Steps of 99 or more count as level 2; each slot has three sprites at 527 + slot * 3 +
         // level, bottom-aligned with the top bar.
         if ((level = Thresholds.steps[slot]) >= 99) {
            level = 2;
         }

         if (slot == 1) {
            slotX -= 9;
         }

         if (slot == 2) {
            slotX += 9;
         }

         TextMetrics.drawSprite(graphics, slotX, baseY + TextMetrics.spriteHeight(529, 0) - TextMetrics.spriteHeight(527 + slot * 3 + level, 0), 527 + slot * 3 + level);
         TextMetrics.drawSprite(graphics, slotX + slotWidth / 2, footerTop, 564, slot, 17);
         if (level == 2) {
            int amount;
            // An amount of 100 is drawn as the single number 10 moved 3 px right; otherwise the
            // tens digit, sprite 550 and the units digit are drawn in turn, so 47 shows 4, 550, 7.
            if ((amount = Thresholds.amounts[slot]) == 100) {
               TextMetrics.drawNumber(graphics, slotX + 3 + slotOffsets[slot] * 6 / 4, baseY + TextMetrics.spriteHeight(529, 0) - TextMetrics.spriteHeight(527 + slot * 3 + level, 0) + 12, amount / 10, 20, 549);
            } else {
               TextMetrics.drawNumber(graphics, slotX + slotOffsets[slot] * 6 / 4, baseY + TextMetrics.spriteHeight(529, 0) - TextMetrics.spriteHeight(527 + slot * 3 + level, 0) + 12, amount / 10, 20, 549);
               int digitWidth = TextMetrics.spriteWidth(549, 0);
               TextMetrics.drawSprite(graphics, slotX + digitWidth + slotOffsets[slot] * 6 / 4, baseY + TextMetrics.spriteHeight(529, 0) - TextMetrics.spriteHeight(527 + slot * 3 + level, 0) + 24, 550);
               TextMetrics.drawNumber(graphics, slotX + (digitWidth + TextMetrics.spriteWidth(550, 0)) + slotOffsets[slot] * 6 / 4, baseY + TextMetrics.spriteHeight(529, 0) - TextMetrics.spriteHeight(527 + slot * 3 + level, 0) + 12, amount % 10, 20, 549);
            }
         }

         slotX += slotGap + slotWidth;
      }

      for(int item = 0; item < itemCount; ++item) {
         TextMetrics.drawSprite(graphics, itemX[item], itemY[item], itemSprite[item]);
      }

      // standRise 400 raises the panel by the full panelSize; for example 200 with a size of 90
      // gives 45.
      scrollOffset = panelSize * Thresholds.standRise / 400;
      // The clip shows the panel sprite only from its raised top edge down.
      graphics.setClip(0, trackY - scrollOffset, TextMetrics.screenWidth, TextMetrics.screenHeight - (trackY - scrollOffset));
      TextMetrics.drawSprite(graphics, panelX, trackY - scrollOffset - (panelSize - panelInset) / 2 - TextMetrics.spriteHeight(552, 0) / 2, 551, 0);
      TextMetrics.resetClip(graphics);
      TextMetrics.drawSprite(graphics, panelX, trackY - scrollOffset, 552, 0, 2);
      TextMetrics.drawSprite(graphics, panelX, lowerY, 553);
      Effects.drawFigure(graphics, panelX + TextMetrics.spriteWidth(551, 0) / 2, trackY - scrollOffset + 6, 0, true);
      // The bar and badge slide down as progressPerMille rises: at 1000 there is no offset, and at
      // 500 on a 320 px screen both sit 160 px higher.
      Effects.drawBar(graphics, badgeX - barStep * 3, hudOffset + headerHeight - TextMetrics.spriteHeight(453, 0) - ((1000 - progressPerMille) * TextMetrics.screenHeight / 1000), TextMetrics.screenWidth - badgeX + barStep * 3, 453, 1);
      if (GameScreen.badge != null) {
         GameScreen.badge.draw(graphics, badgeX, hudOffset - ((1000 - progressPerMille) * TextMetrics.screenHeight / 1000), 20);
      }

      TextMetrics.resetClip(graphics);
      Effects.drawOverlay(graphics, 1, 2);
   }
}
