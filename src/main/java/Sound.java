public final class Sound {
   public static void loadCue(int id) {
   }

   public static void playCue(int id) {
   }

   public static void playEffect(int id) {
   }

   public static void playMusic(int id) {
   }

   public static void playTrack(int id) {
   }

   public static int currentTrack() {
      return -1;
   }

   public static void setLoop(int id) {
   }

   public static void pause() {
   }

   public static void resume() {
   }

   public static void stopAll() {
   }

   public static void tick() {
   }
}
