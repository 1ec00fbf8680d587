public final class Terrain {
   public static short[][] layers = new short[3][0];

   public static int heightAt(int position) {
      return 0;
   }

   public static int offsetOf(int position) {
      return 0;
   }

   public static int sizeOf(int position) {
      return 1000;
   }
}
