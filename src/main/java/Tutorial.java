public final class Tutorial {
   public static boolean shown;

   public static void init() {
   }

   public static boolean isDone() {
      return false;
   }

   public static void finish() {
   }
}
