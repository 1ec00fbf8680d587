public final class Restart {
   public static void run() {
   }
}
