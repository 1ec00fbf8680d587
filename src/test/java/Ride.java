/** Test steps on the track: the way there as the time trial goes, the start, a held key. */
public final class Ride {
   /** Time trial, then select on the selection's first event (or the one loaded). */
   public static void toTrack() throws Exception {
      Phone.startToMenu();
      // The tutorial turned off, as in the options, so that select starts at once.
      Phone.command(14, 0);
      fromMenu();
   }

   static void fromMenu() throws Exception {
      // Stage 3 is the selection; select there takes its first event, or the loaded one, to the
      // track (stage 0).
      Phone.command(2, 100);
      Phone.waitForStage(3);
      Phone.key(Phone.FIRE);
      Phone.waitForStage(0);
   }

   /** Select at the power meter, then on until the ride runs (mode 20). */
   public static void start() throws Exception {
      // The power meter is mode 10.
      waitForMode(10);
      Phone.key(Phone.FIRE);
      waitForMode(20);
   }

   /** The ride's menu (back on the track) and its entry: 1 to the finish, 2 end here, 3 give up. */
   public static void menu(int entry) throws Exception {
      Phone.key(Phone.SOFT_RIGHT);
      // Only scene 5, the ride's menu, is accepted here; any other top screen fails the step.
      if (HG.topScreen() == null || HG.topScreen().scene != 5) {
         throw new AssertionError("no ride menu");
      }

      // Entries are counted in downs from the first one, so entry 0 selects the first entry.
      for (int i = 0; i < entry; i++) {
         Phone.key(Phone.DOWN);
      }

      Phone.key(Phone.FIRE);
   }

   public static void waitForMode(final int mode) throws Exception {
      Phone.waitFor("mode " + mode, new Phone.Check() {
         public boolean ok() {
            return GameMode.mode() == mode;
         }
      });
   }

   /** Keeps a direction key down for some frames, as a player holds it. */
   public static void hold(int action, int frames) throws Exception {
      // The key code is read once here, and the same code is pressed and released.
      final int code = Phone.canvas().getKeyCode(action);
      Phone.onEventThread(new Runnable() {
         public void run() {
            Phone.canvas().keyPressed(code);
         }
      });
      // Nothing is waited after the release, so callers read the state at once.
      Phone.frames(frames);
      Phone.onEventThread(new Runnable() {
         public void run() {
            Phone.canvas().keyReleased(code);
         }
      });
   }
}
