public final class TrackLayout {
   public static short[] points = new short[1];
   public static short[][] cells = new short[1][5];
   public static int count;
   public static boolean isDirty;

   public static int positionAt(short point) {
      return -1;
   }

   public static void clear() {
   }

   public static void setLimit(int limit) {
   }

   public static void refresh() {
   }

   public static void rebuild() {
   }

   public static void sortRange(short[] list, int from, int to) {
   }

   public static int findSlot(int position, int kind, boolean backward) {
      return -1;
   }

   public static void markSlot(int slot, int value, int sprite, int time) {
   }

   public static void setMarker(int kind) {
   }

   public static void tick() {
   }

   public static void tickPath() {
   }
}
