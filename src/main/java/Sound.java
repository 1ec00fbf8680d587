import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sound cues through MMAPI players, from the files /<id>.wav. One music track loops at
 * the volume of save byte 4 and one cue plays at that of byte 5; at 0 nothing plays. A missing file
 * or a phone that cannot play it costs only that sound.
 */
public final class Sound {
   /**
    * One file for each id from 0 to 31, read once and kept.
    */
   private static byte[][] files = new byte[32][];
   private static Player music;
   private static Player cue;
   private static int track = -1;
   // The track is (re)started on the next tick, so a change of volume takes effect there.
   private static boolean due;
   private static boolean paused;

   /** Reads a sound's file ahead of its first use. */
   public static void loadCue(int id) {
      if (files[id] == null) {
         files[id] = TextMetrics.read("/" + id + ".wav");
      }
   }

   /** Plays cue id once, cutting off the cue before it. */
   public static void playCue(int id) {
      // The old cue is closed before the new one starts; while its volume is 0, cue stays null.
      cue = stop(cue);
      cue = start(id, 5, 1);
   }

   public static void playEffect(int id) {
      playCue(id);
   }

   /** Loops music id; when it is already the track, it goes on. */
   public static void playMusic(int id) {
      if (id != track) {
         playTrack(id);
      }
   }

   /** Starts music id over. */
   public static void playTrack(int id) {
      // The player is made in tick, not here; -1 leaves nothing to start.
      music = stop(music);
      track = id;
      due = true;
   }

   public static int currentTrack() {
      return track;
   }

   public static void setLoop(int id) {
      playMusic(id);
   }

   public static void pause() {
      // paused keeps tick from restarting the track; due stays set, so the track comes back after
      // resume.
      paused = true;
      stopAll();
   }

   public static void resume() {
      paused = false;
   }

   /** Stops every sound; the track starts again on the next tick, at the volume of then. */
   public static void stopAll() {
      music = stop(music);
      cue = stop(cue);
      due = true;
   }

   public static void tick() {
      // Only here, so several track changes within one tick make just one player.
      if (due && !paused && track >= 0) {
         due = false;
         music = start(track, 4, -1);
      }
   }

   private static Player start(int id, int volumeByte, int loops) {
      int volume = HG.readSaveByte(volumeByte);
      if (volume <= 0) {
         return null;
      }

      try {
         // Any failure, including a missing file or an id past 31, gives null and nothing plays.
         loadCue(id);
         Player player = Manager.createPlayer(new ByteArrayInputStream(files[id]), "audio/x-wav");
         player.realize();
         // MMAPI plays once by default, so the loop count is set only for looping; -1 loops
         // without end.
         if (loops != 1) {
            player.setLoopCount(loops);
         }

         VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
         if (control != null) {
            control.setLevel(volume);
         }

         player.start();
         return player;
      } catch (Throwable ex) {
         return null;
      }
   }

   private static Player stop(Player player) {
      if (player != null) {
         // The caller stores the null returned, so a closed player is never used again.
         player.close();
      }

      return null;
   }
}
