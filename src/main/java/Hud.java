public final class Hud {
   public static void init() {
   }

   public static int currentIndex() {
      return 0;
   }

   public static void setCursor(int index, int value) {
   }

   public static void setHeightMode(int index, int value) {
   }

   public static void setWidthMode(int index, int value) {
   }

   public static void setOffsetX(int index, int value) {
   }

   public static void setOffsetY(int index, int value) {
   }

   public static void setScroll(int index, int value) {
   }

   public static void showStage(int index) {
   }
}
