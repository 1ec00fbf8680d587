public final class LevelData {
   // Skeleton until the track's data is read: column 14 the stamina reference, 25 the levels.
   public static int[][] stats = new int[21][26];

   static {
      for (int i = 0; i < 21; i++) {
         stats[i][14] = 100;
         stats[i][25] = 7;
      }
   }

   public static void load() {
   }

   public static void loadTables() {
   }
}
