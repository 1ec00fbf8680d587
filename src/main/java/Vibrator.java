public final class Vibrator {
   public static void vibrate(int millis) {
   }
}
