public final class Thresholds {
   public static boolean active, busy;
   public static int cursor, level, panelState, timeLeft, timeStart, iconBonus, slideAmount;
   public static int[] costs = new int[4], levels = new int[4], amounts = new int[4], limits = new int[]{100};

   public static void reset() {
   }

   public static void attach(Canvas2 box, int x, int y) {
   }

   public static void refresh() {
   }

   public static void advance() {
   }

   public static void tick() {
   }
}
