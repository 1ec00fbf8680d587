/** The last step of the first load. */
public final class Startup {
   public static void init() {
      // The menu music, as after a yes to the sound question once it has been answered.
      if (HG.readSaveByte(0) == 0) {
         Sound.setLoop(0);
      }

      // Set only after the music step.
      HG.ready = true;
   }
}
