public final class Startup {
   public static void init() {
      HG.ready = true;
   }
}
