import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Starts the game in MicroEmulator's headless device and plays it as a player would: keys and
 * taps go to the game's canvas on the emulator's event thread, between the game's frames.
 */
public final class Phone {
   public static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
   public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

   /** Starts the game on a width x height screen with an empty record store. */
   public static void start(int width, int height) {
      org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "" + width, "" + height, "HG"});
   }

   public static an canvas() {
      return (an)Display.getDisplay(HG.instance).getCurrent();
   }

   /** Waits until the game shows its main menu. */
   public static void startToMenu() throws Exception {
      start(240, 320);
      waitFor("the main menu", new Check() {
         public boolean ok() {
            return HG.topScreen() != null && HG.topScreen().scene == 7;
         }
      });
   }

   /** Runs on the event thread and waits for it. */
   public static void onEventThread(final Runnable action) throws Exception {
      final boolean[] done = new boolean[1];
      Display.getDisplay(HG.instance).callSerially(new Runnable() {
         public void run() {
            try {
               action.run();
            } finally {
               synchronized (done) {
                  done[0] = true;
                  done.notifyAll();
               }
            }
         }
      });
      synchronized (done) {
         while (!done[0]) {
            done.wait(5000);
         }
      }
   }

   /** Presses and releases a key: a game action such as UP, a soft key or a key code. */
   public static void key(final int action) throws Exception {
      onEventThread(new Runnable() {
         public void run() {
            int code = action > 0 && action < 20 ? canvas().getKeyCode(action) : action;
            canvas().keyPressed(code);
            canvas().keyReleased(code);
         }
      });
      frames(2);
   }

   /** A tap: press and release at one point. */
   public static void tap(final int x, final int y) throws Exception {
      onEventThread(new Runnable() {
         public void run() {
            canvas().pointerPressed(x, y);
            canvas().pointerReleased(x, y);
         }
      });
      frames(2);
   }

   /** Runs a game command as a menu entry would, between frames. */
   public static void command(final int command, final int arg) throws Exception {
      onEventThread(new Runnable() {
         public void run() {
            HG.handleCommand(command, arg);
         }
      });
   }

   /** Waits until stage s is loaded and no screen or loader is in front of it. */
   public static void waitForStage(final int stage) throws Exception {
      waitFor("stage " + stage, new Check() {
         public boolean ok() throws Exception {
            return HG.getStage() == stage && HG.topScreen() == null && state() == 0;
         }
      });
   }

   /** HG's frame state: 0 a stage, 1 screens, 2 paused, 3 transition, 5 loader, 8 splash, 9 message, 10 overlay. */
   public static int state() throws Exception {
      java.lang.reflect.Field field = HG.class.getDeclaredField("state");
      field.setAccessible(true);
      return field.getInt(null);
   }

   public static void frames(int count) throws InterruptedException {
      Thread.sleep(count * 110L);
   }

   public interface Check {
      boolean ok() throws Exception;
   }

   public static void waitFor(String what, Check check) throws Exception {
      for (int i = 0; i < 300; i++) {
         if (check.ok()) {
            return;
         }

         Thread.sleep(50);
      }

      throw new AssertionError("timed out waiting for " + what);
   }
}
