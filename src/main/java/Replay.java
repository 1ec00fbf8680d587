public final class Replay {
   public static short[][][] pathData;
   public static short[][] pathMeta;

   public static void setTrack(int track) {
   }

   public static void record(int track, int progress, int y, int x, int position) {
   }

   public static boolean hasRecord(int track, int variant) {
      return false;
   }

   public static int segmentStartAt(int track, int progress) {
      return 0;
   }

   public static int segmentEndAt(int track, int progress) {
      return 0;
   }

   public static int segmentMarkAt(int track, int progress) {
      return 0;
   }
}
