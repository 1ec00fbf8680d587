import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The rides' runs, one sample every other frame: pathData[track] [0] the height, [1] the place
 * across, [2] the position along the track; pathMeta[track] [0] the samples, [1] the variant that
 * rode it. Tracks 0 to 2 are the tries at an event (the career's second try rides against the
 * first); 3 + event is the event's fastest time-trial run, kept in record 3 over restarts.
 */
public final class Replay {
   public static short[][][] pathData;
   public static short[][] pathMeta;
   private static boolean loaded;

   /** The track records the ride about to start. */
   public static void setTrack(int track) {
      // The saved runs load on the first setTrack. The arrays must already be allocated.
      if (!loaded) {
         loaded = true;
         load();
      }

      // The count is cleared, and the variant is stored so hasRecord matches only runs of the same
      // variant.
      pathMeta[track][0] = 0;
      pathMeta[track][1] = (short)GameMode.variant();
   }

   public static void record(int track, int progress, int y, int x, int position) {
      int i = progress >> 1;
      // Only even frames are sampled, up to 500 samples, which is 1000 frames. Later frames are
      // dropped and the run holds its last sample.
      if (i < 500 && (progress & 1) == 0) {
         pathData[track][0][i] = (short)y;
         pathData[track][1][i] = (short)x;
         pathData[track][2][i] = (short)position;
         pathMeta[track][0] = (short)(i + 1);
      }
   }

   public static boolean hasRecord(int track, int variant) {
      return track >= 0 && pathMeta[track][0] > 0 && pathMeta[track][1] == variant;
   }

   /** The height of the recorded run at that frame of the ride. */
   public static int heightAt(int track, int progress) {
      return at(track, 0, progress);
   }

   /** Its position along the track. */
   public static int positionAt(int track, int progress) {
      return at(track, 2, progress);
   }

   /** Its place across. */
   public static int acrossAt(int track, int progress) {
      return at(track, 1, progress);
   }

   // An odd frame lies halfway between two samples; past its end the run stays at its last.
   private static int at(int track, int channel, int progress) {
      int last = pathMeta[track][0] - 1;
      int i = progress >> 1;
      if (i >= last) {
         // With no samples, last is -1 and sample 0 is read.
         return pathData[track][channel][last < 0 ? 0 : last];
      }

      // Progress 5 averages samples 2 and 3. An even frame averages a sample with itself.
      return (pathData[track][channel][i] + pathData[track][channel][i + (progress & 1)]) / 2;
   }

   /** Copies a run to another track and saves the kept ones. */
   static void keep(int from, int to) {
      for (int channel = 0; channel < 3; channel++) {
         // All 500 samples are copied, whatever the count.
         System.arraycopy(pathData[from][channel], 0, pathData[to][channel], 0, 500);
      }

      pathMeta[to][0] = pathMeta[from][0];
      pathMeta[to][1] = pathMeta[from][1];
      try {
         DataOutputStream out = Storage.openOutput((byte)3);
         // Only the time-trial tracks, 3 to 23 for 21 events, are saved.
         for (int track = 3; track < 24; track++) {
            if (pathMeta[track][0] > 0) {
               // The record holds, per track, a track byte, a count short, and then count shorts
               // for each of three channels. A -1 byte ends it.
               out.writeByte(track);
               out.writeShort(pathMeta[track][0]);
               for (int channel = 0; channel < 3; channel++) {
                  for (int i = 0; i < pathMeta[track][0]; i++) {
                     out.writeShort(pathData[track][channel][i]);
                  }
               }
            }
         }

         out.writeByte(-1);
         Storage.close();
      } catch (Exception ex) {
      }
   }

   private static void load() {
      try {
         if (Storage.exists((byte)3)) {
            DataInputStream in = Storage.openInput((byte)3);
            // readByte is signed, so the -1 end marker stops the loop.
            for (int track = in.readByte(); track >= 0; track = in.readByte()) {
               pathMeta[track][0] = in.readShort();
               // Loaded runs are given variant 3, so they only match rides of variant 3.
               pathMeta[track][1] = 3;
               for (int channel = 0; channel < 3; channel++) {
                  for (int i = 0; i < pathMeta[track][0]; i++) {
                     pathData[track][channel][i] = in.readShort();
                  }
               }
            }
         }
      } catch (Exception ex) {
      }
   }
}
