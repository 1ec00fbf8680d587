/**
 * Runs GameScreen.enterState(kind) off the frame loop; HG reads progress while it runs and runs
 * command, the state's result, once the thread has ended.
 */
public final class Loader extends Thread {
   public int kind;
   public int arg;
   public int command;
   public int progress;

   public Loader(int kind, int arg, int command) {
      this.kind = kind;
      this.arg = arg;
      this.command = command;
   }

   public void run() {
      command = GameScreen.enterState(kind);
      // Progress reaches 100 only after enterState has returned.
      progress = 100;
   }
}
