public final class Themes {
   public static int[] shapes = new int[7];
}
