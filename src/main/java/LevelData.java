public final class LevelData {
   public static int[][] stats = new int[21][26];

   public static void load() {
   }

   public static void loadTables() {
   }
}
