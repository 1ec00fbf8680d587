/**
 * Stage 5, the credits: the text rolls up through the message box while the backdrop sinks below
 * it and flares rise and fade in the sky.
 */
public final class Credits {
   // The backdrop's level, 100 full as the other stages pass it; it comes up as the roll starts.
   public static int alpha;
   // How far the text has rolled; it starts below the box, so the backdrop starts in view.
   public static int scrollY;
   // Per flare: x, y where it rises from, and depth, which counts down 6 to 0 as it rises and
   // fades; -1 is a flare not in the sky.
   public static int[][] positions = new int[3][25];

   /** Fills the message box with the credits text, below its top. */
   public static void layout() {
      Canvas2 box = GameScreen.playerSprite;
      box.layout = 1;
      box.visibleHeight = TextMetrics.screenHeight * 2 / 3 - HudRenderer.margin;
      box.addText(Strings.text(420), new int[]{20, box.width, 0, 2, 0, 0xffffff, 0x203858});
      box.addText(Strings.text(421), new int[]{20, box.width, 0, 3, 0, 0xffffff, 0x8080ff});
      // Starting a box height below the top, the text rises into view from the bottom.
      box.setScroll(0, scrollY = -box.visibleHeight);
      alpha = 0;

      for (int i = 0; i < 25; i++) {
         positions[2][i] = -1;
      }
   }

   /** Rolls the text until its last line is in the box, and moves the flares on. */
   public static void tick() {
      Canvas2 box = GameScreen.playerSprite;
      // The roll stops once the last line reaches the box's bottom.
      if (scrollY < box.contentHeight - box.visibleHeight) {
         box.setScroll(0, scrollY += 2);
      }

      if (alpha < 100) {
         // Full after 10 ticks.
         alpha += 10;
      }

      for (int i = 0; i < 25; i++) {
         if (positions[2][i] >= 0) {
            // A flare's depth runs from 6 down to -1, after which the flare may be placed again.
            positions[2][i]--;
         } else if (Rng.next(16) == 0) {
            positions[0][i] = Rng.next(TextMetrics.screenWidth);
            // Flares start in the lower half of the screen.
            positions[1][i] = TextMetrics.screenHeight - Rng.next(TextMetrics.screenHeight / 2);
            positions[2][i] = 6;
         }
      }
   }
}
