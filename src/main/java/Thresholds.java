/**
 * Stage 2, the marks after a ride in the career: four slots, each a judge who raises a card with
 * a mark taken from the ride's result, then the figure's stand rises by the marks' total. steps
 * hold each slot's step: 0 waiting, 1 raising, 2 shown; the last slot's goes on to 99 while the
 * stand rises, 100 while the total is told and 101 once the game has gone on. Marks are in
 * tenths, 100 a full 10.
 */
public final class Thresholds {
   public static boolean active, busy;
   public static int cursor, level, panelSlide, timeLeft, timeStart, marksShown, standRise;
   public static int[] steps = new int[4], amounts = new int[4], limits = new int[]{100};

   /** Takes the marks from the ride that has just ended and starts the scene. */
   public static void reset() {
      // The ride's row of the score table, the one Replay recorded it in.
      int row = GameScreen.selectedDifficulty - 1;
      // The four marks: the share of the course ridden; the score against the best score; the
      // time against the best time, only for a course ridden to its end, as the score table
      // shows a time only then; and the goal, reached or not.
      amounts[0] = GameScreen.rankPercents[row];
      // A score of 4700 against a best of 10000 gives 47, a 4.7 mark; maxScore must not be 0.
      amounts[1] = GameScreen.rankScores[row] * 100 / GameScreen.maxScore;
      // Par 540 against a time of 600 gives 90; riding faster than par goes past 100 and is cut
      // below. A finished ride's time must not be 0.
      amounts[2] = GameScreen.rankPercents[row] >= 100 ? GameScreen.parTime * 100 / GameScreen.rankTimes[row] : 0;
      amounts[3] = GameScreen.goalReached ? 100 : 0;
      int total = 0;

      for (int i = 0; i < 4; i++) {
         // Each mark is capped at a full 10, so the total stays within 0 to 400.
         amounts[i] = Math.min(amounts[i], 100);
         total += amounts[i];
         steps[i] = 0;
      }

      // The total in whole points, 0 to 10: the stand rises for level << 2 frames.
      level = total / 40;
      cursor = marksShown = standRise = panelSlide = 0;
      active = busy = false;
      // The heading slides in before the first judge raises his card.
      SceneRenderer.progressPerMille = 0;
      // The first judge starts raising after 10 frames without a key.
      timeLeft = timeStart = 10;
   }

   /** The box that shows the total of the marks shown so far, scrolled to x, y. */
   public static void attach(Canvas2 box, int x, int y) {
      GameScreen.badge = box;
      box.setScroll(x, y);
   }

   /** Writes the total of the marks shown so far into the badge; each mark shown lifts the band. */
   public static void refresh() {
      // Only cards at step 2 or beyond count, so the total grows card by card; the last slot's 99
      // to 101 still count as shown.
      int sum = 0;
      marksShown = 0;

      for (int i = 0; i < 4; i++) {
         if (steps[i] >= 2) {
            sum += amounts[i];
            marksShown++;
         }
      }

      StageNavigator.drawTextLine(GameScreen.badge, Strings.text(400) + " " + mark(sum), 0, 16777215, 11254477);
   }

   /** One step on: a slot raises, shows its mark; after the last the stand rises, then the game goes on. */
   public static void advance() {
      int step = steps[cursor];
      // Past 101 the game has gone on, and further calls do nothing.
      if (step > 100) {
         return;
      }

      // A shown card moves the cursor on. The last slot stays put, and its 2 becomes 99 below.
      if (step == 2 && cursor < 3) {
         step = steps[++cursor];
      }

      steps[cursor] = step = step == 2 ? 99 : step + 1;

      // The message box slides in only while a mark or the total is told.
      active = step == 2 || step == 100;
      panelSlide = 0;
      // The stand rises for level << 2 frames, at 10 a frame: level 8 gives 32 frames and 320.
      // Every other step waits 5 frames.
      timeLeft = timeStart = step == 99 ? level << 2 : 5;
      if (step == 2) {
         StageNavigator.drawScrollingText(GameScreen.playerSprite, Strings.text(401 + cursor) + "\n" + mark(amounts[cursor]), -1, true);
      }

      if (step == 100) {
         // Set to the full height, so the stand ends at level * 40 even when a key cut its rise
         // short.
         standRise = level * 40;
         StageNavigator.drawScrollingText(GameScreen.playerSprite, Strings.text(405) + "\n" + mark(amounts[0] + amounts[1] + amounts[2] + amounts[3]), -1, true);
      }

      if (step == 101) {
         // Only variant 1 saves stage 3 before the game goes on.
         if (GameMode.variant() == 1) {
            SlotData.stage = 3;
            SlotData.confirm();
         }

         HG.beginScroll(0, 8196);
      }

      refresh();
   }

   /** One frame: the heading and the message box slide in, the stand rises, timed steps go on. */
   public static void tick() {
      // The heading slides in over 10 frames and the message box over 5.
      if (SceneRenderer.progressPerMille < 1000) {
         SceneRenderer.progressPerMille += 100;
      }

      if (active && panelSlide < 1000) {
         panelSlide += 200;
      }

      int step = steps[cursor];
      if (step == 99) {
         // 10 a frame, so a full 10 points raise it by all of SceneRenderer's 400.
         standRise = (timeStart - timeLeft) * 10;
      }

      // A timer that runs out moves on only while a card is raising or the stand rises. A shown
      // mark and the told total wait for a key.
      if (timeLeft > 0) {
         timeLeft--;
      } else if (step < 2 || step == 99) {
         advance();
      }
   }

   private static String mark(int tenths) {
      // 147 gives "14.7".
      return tenths / 10 + "." + tenths % 10;
   }
}
