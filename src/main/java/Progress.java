public final class Progress {
   public static int[] rowFlags, rowKeys, rowValues;

   public static int getValue(int event, int column) {
      return 0;
   }
}
