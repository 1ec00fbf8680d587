public final class Grid {
   public static int[][] cells = new int[1][3];
   public static int[][] choices = new int[1][1];
   public static boolean confirmPending, detailLocked, detailOpen, dirty, inputLatch;
   public static int detailValue, cursorRow, scrollRow, visibleRows, rowCount;
   public static int downTimer, upTimer, moveCooldown, scrollTimer, selectTimer;
   public static int hudA, hudB, hudC, hudD;

   public static void reset() {
   }

   public static void setFocus(int world, int variant) {
   }

   public static void updateSelection() {
   }

   public static void applyChanges() {
   }

   public static boolean canBuy() {
      return false;
   }

   public static void showDetail(Canvas2 box, int item, int choice) {
   }

   public static void tick() {
   }

   public static void tickDetail() {
   }
}
