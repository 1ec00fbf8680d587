public final class Course {
   public static void setBest(int best) {
   }

   public static void setWorld(int world) {
   }
}
