public final class Credits {
   public static int alpha;
   public static int scrollY;
   public static int[][] positions = new int[3][25];

   public static void layout() {
   }

   public static void tick() {
   }
}
