/**
 * The part of the paused screen where a tap does not resume: the pause button, so that lifting
 * the finger that paused the game does not resume it at once.
 */
public final class Hitbox {
   /**
    * This holds only while the stage shown has registered the pause button this frame.
    */
   public static boolean contains(int x, int y) {
      return Pointer.inside(Panels.PANEL_MAIN, x, y);
   }
}
