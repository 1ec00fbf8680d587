public final class SlotData {
   public static int cameraX, choice, difficulty, flags, levelChoice, stageId, state;

   public static void load(boolean first) {
   }

   public static void save() {
   }

   public static void next() {
   }

   public static void confirm() {
   }
}
