public final class Race {
   public static boolean active, armed, confirm, hideHints, locked, pendingReset, pressed;
   public static int blink, cooldown, frameCount, holdTimer, pauseTimer, scrollOffset, scrollTarget, scrollTimer, scrollX;
   public static int[][] cars = new int[4][4];

   public static void start() {
   }

   public static int count() {
      return 3;
   }

   public static void choose(int index) {
   }

   public static void tickActive() {
   }

   public static void tick() {
   }

   public static void retry() {
   }

   public static void reset() {
   }
}
