public final class Pointer {
   public static boolean dragging;
   public static int dragCount, startX, startY, curX, curY;
   public static int spriteBase = 10, altSprite = 20;

   public static void reset() {
   }

   public static void drawSlot(int id, int x, int y, int width, int height) {
   }

   public static boolean pressed(int stage, int x, int y) {
      return false;
   }

   public static void released(int stage, int x, int y) {
   }
}
