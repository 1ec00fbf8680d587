public final class Entities {
   public static short[][] stats = new short[2][0];
   public static short[][] items = new short[2][0];
   public static short[][] effects = new short[4][0];
   public static short[][][] frames = new short[5][4][0];
   public static short[][] bars = new short[0][3];
   public static int[][] sparks = new int[15][3];
   public static boolean sparksActive;
}
