public final class GameMode {
   public static int state;
   private static int variant;
   private static int mode;

   public static void setVariant(int value) {
      variant = value;
   }

   /** 1 the career, 2 a single event, 3 the time trial. */
   public static int variant() {
      return variant;
   }

   public static int mode() {
      return mode;
   }

   public static void setMode(int value) {
      mode = value;
   }

   public static void initMode() {
   }

   public static void resetTo(int difficulty) {
   }

   public static void showMenu() {
   }

   public static void confirmMenu() {
   }

   public static void goBack() {
   }

   public static void tickLap() {
   }

   public static void tickTimer() {
   }

   public static void tickWorld() {
   }

   public static void setJump(int length) {
   }

   public static boolean spawnCheck(int x) {
      return false;
   }

   public static int floorAt(int x) {
      return 0;
   }

   public static int sample(int x, int length) {
      return 0;
   }

   public static int toWorldX(int x) {
      return 0;
   }

   public static int collectFuel() {
      return 0;
   }

   public static void setLevel(int world) {
   }

   public static void prepare() {
   }

   public static void resetScore() {
   }
}
