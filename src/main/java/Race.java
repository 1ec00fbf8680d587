/**
 * Stage 4, the round before the track: three or four figures stand on their pedestals, each on
 * the left or the right side, and the one alone on its side flashes. Picking it scores and deals
 * the sides again; the round ends when the score reaches its target or the time runs out. A won
 * round leads on to the track, a lost one is played again.
 *
 * The message box (active) slides in while armed and out while confirm is set; closing it starts
 * a round (retry) or, when pendingReset is set, goes on to the track (reset).
 */
public final class Race {
   /** The message box is up; armed while it slides in, confirm while it slides out. */
   public static boolean active, armed, confirm;
   /** No round runs: the figures stand plain and the score stays lit. */
   public static boolean hideHints = true;
   /** The round is won: closing the box goes on, and the left soft key cannot replay it. */
   public static boolean locked, pendingReset;
   /** Select acts once a frame. */
   public static boolean pressed;
   // panelSlide is how far the box is in, 0 to 1000; cooldown spaces the keys that pick.
   // timeLeft is in tenths of a second, frameCount the frames since the last deal; picks of
   // pickTarget figures are picked, pickPercent is that in percent. pauseTimer holds a new round
   // still for a moment, missTimer the figures after a wrong pick.
   public static int timeLeft, cooldown, frameCount, panelSlide, pauseTimer, pickPercent, pickTarget, missTimer, picks;
   /** Per figure: x, y (its foot), side (0 left, 1 right), depth of the stars falling on it (-1 none). */
   public static int[][] cars = new int[4][4];

   /**
    * timeLeft falls by one each running tick. TARGET is the number of picks needed to win.
    */
   private static final int TIME = 200, TARGET = 10;

   /** The stage as it opens: no round yet, the time full. */
   public static void start() {
      active = armed = confirm = locked = pendingReset = pressed = false;
      hideHints = true;
      cooldown = pauseTimer = missTimer = panelSlide = frameCount = picks = pickPercent = 0;
      timeLeft = TIME;
      pickTarget = TARGET;
      for (int i = 0; i < 4; i++) {
         cars[i][2] = -1;
         cars[i][3] = -1;
      }
   }

   /** A harder race brings a fourth figure. */
   public static int count() {
      return GameScreen.selectedDifficulty > 1 ? 4 : 3;
   }

   /** A pick counts when the figure is alone on its side; a wrong one holds the figures. */
   public static void choose(int index) {
      // Picks are ignored with no round, during the hold of a new round or a miss, and for an
      // index past the figures. Key 5 picks only when there are four figures.
      if (hideHints || pauseTimer > 0 || missTimer > 0 || index >= count()) {
         return;
      }

      int same = 0;
      for (int i = 0; i < count(); i++) {
         // This counts the picked figure too, so a count of 1 means it stands alone.
         if (cars[i][2] == cars[index][2]) {
            same++;
         }
      }

      if (same != 1) {
         missTimer = 5;
         return;
      }

      picks++;
      // For example, 3 picks of 10 gives 30.
      pickPercent = picks * 100 / pickTarget;
      // Starts the stars at depth 0; tick moves them down.
      cars[index][3] = 0;
      deal();
   }

   private static void deal() {
      int lone = Rng.next(count());
      int side = Rng.next(2);
      for (int i = 0; i < count(); i++) {
         // Exactly one figure is on one side and the rest are on the other.
         cars[i][2] = i == lone ? side : 1 - side;
      }

      frameCount = 0;
   }

   /** Slides the message box a quarter a frame; once it is out, it does what select would. */
   public static void tickActive() {
      // A step of 250 slides the box in over four frames and out over four more.
      if (armed && (panelSlide += 250) >= 1000) {
         panelSlide = 1000;
         armed = false;
      }

      if (confirm && (panelSlide -= 250) <= 0) {
         confirm = false;
         active = false;
         panelSlide = 0;
         if (pendingReset) {
            reset();
         } else {
            retry();
         }
      }
   }

   public static void tick() {
      // Cleared every tick so that select acts at most once a frame.
      pressed = false;
      for (int i = 0; i < 4; i++) {
         // The stars run from depth 0 to 6 over seven ticks, then clear.
         if (cars[i][3] >= 0 && ++cars[i][3] > 6) {
            cars[i][3] = -1;
         }
      }

      if (hideHints || active || pauseTimer > 0) {
         return;
      }

      frameCount++;
      // When the target is reached on the same frame the time runs out, the round still counts as
      // won.
      if (--timeLeft <= 0 || picks >= pickTarget) {
         hideHints = true;
         // Both are set only on a win, so closing the box goes on to the track; a loss replays.
         pendingReset = locked = picks >= pickTarget;
         StageNavigator.drawScrollingText(GameScreen.playerSprite, Strings.text(locked ? 160 : 161), -1, true);
         active = armed = true;
         panelSlide = 0;
      }
   }

   /** A new round. */
   public static void retry() {
      // start clears the flags and the score, then the round is unhidden and the first deal is
      // made.
      start();
      hideHints = false;
      pauseTimer = 10;
      deal();
   }

   /** The way on, to the track. */
   public static void reset() {
      pendingReset = locked = false;
      if (GameMode.variant() == 1) {
         SlotData.stage = 0;
         SlotData.confirm();
      }

      HG.beginScroll(0, 8193);
   }
}
