/**
 * Repeats a held direction key once a frame after a short hold, the same on every device; a
 * change of screen forgets the key so that it does not act on the new screen, and frees the
 * stage's press latches, since the key's release goes to the screen.
 */
public final class Refresher {
   private static int heldKey = -1;
   private static int heldFrames;

   public static void press(int key) {
      // Only keys 2 to 5 repeat. Any other key clears the held one.
      heldKey = key >= 2 && key <= 5 ? key : -1;
      heldFrames = 0;
   }

   public static void release(int key) {
      if (key == heldKey) {
         heldKey = -1;
      }
   }

   public static void refresh() {
      heldKey = -1;
      // GameScreen.resetState frees the stage's press latches.
      GameScreen.resetState();
   }

   public static void tick() {
      // Repeats begin on the fourth tick after the press and then come every tick.
      if (heldKey != -1 && ++heldFrames > 3) {
         HG.handleKey(heldKey, false, true);
      }
   }
}
