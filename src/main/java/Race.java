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
   // holdTimer is how far the box is in, 0 to 1000; cooldown spaces the keys that pick.
   // blink is the time left in tenths of a second, frameCount the frames since the last deal;
   // scrollX of scrollTarget figures are picked, scrollOffset is that in percent. pauseTimer
   // holds a new round still for a moment, scrollTimer the figures after a wrong pick.
   public static int blink, cooldown, frameCount, holdTimer, pauseTimer, scrollOffset, scrollTarget, scrollTimer, scrollX;
   /** Per figure: x, y (its foot), side (0 left, 1 right), depth of the stars falling on it (-1 none). */
   public static int[][] cars = new int[4][4];

   private static final int TIME = 200, TARGET = 10;

   /** The stage as it opens: no round yet, the time full. */
   public static void start() {
      active = armed = confirm = locked = pendingReset = pressed = false;
      hideHints = true;
      cooldown = pauseTimer = scrollTimer = holdTimer = frameCount = scrollX = scrollOffset = 0;
      blink = TIME;
      scrollTarget = TARGET;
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
      if (hideHints || pauseTimer > 0 || scrollTimer > 0 || index >= count()) {
         return;
      }

      int same = 0;
      for (int i = 0; i < count(); i++) {
         if (cars[i][2] == cars[index][2]) {
            same++;
         }
      }

      if (same != 1) {
         scrollTimer = 5;
         return;
      }

      scrollX++;
      scrollOffset = scrollX * 100 / scrollTarget;
      cars[index][3] = 0;
      deal();
   }

   private static void deal() {
      int lone = Rng.next(count());
      int side = Rng.next(2);
      for (int i = 0; i < count(); i++) {
         cars[i][2] = i == lone ? side : 1 - side;
      }

      frameCount = 0;
   }

   /** Slides the message box a quarter a frame; once it is out, it does what select would. */
   public static void tickActive() {
      if (armed && (holdTimer += 250) >= 1000) {
         holdTimer = 1000;
         armed = false;
      }

      if (confirm && (holdTimer -= 250) <= 0) {
         confirm = false;
         active = false;
         holdTimer = 0;
         if (pendingReset) {
            reset();
         } else {
            retry();
         }
      }
   }

   public static void tick() {
      pressed = false;
      for (int i = 0; i < 4; i++) {
         if (cars[i][3] >= 0 && ++cars[i][3] > 6) {
            cars[i][3] = -1;
         }
      }

      if (hideHints || active || pauseTimer > 0) {
         return;
      }

      frameCount++;
      if (--blink <= 0 || scrollX >= scrollTarget) {
         hideHints = true;
         pendingReset = locked = scrollX >= scrollTarget;
         StageNavigator.drawScrollingText(GameScreen.playerSprite, Strings.text(locked ? 160 : 161), -1, true);
         active = armed = true;
         holdTimer = 0;
      }
   }

   /** A new round. */
   public static void retry() {
      start();
      hideHints = false;
      pauseTimer = 10;
      deal();
   }

   /** The way on, to the track. */
   public static void reset() {
      pendingReset = locked = false;
      if (GameMode.variant() == 1) {
         SlotData.choice = 0;
         SlotData.confirm();
      }

      HG.beginScroll(0, 8193);
   }
}
