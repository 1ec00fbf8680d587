public final class Hitbox {
   public static boolean contains(int x, int y) {
      return false;
   }
}
