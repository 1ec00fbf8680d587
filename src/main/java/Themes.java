/** What differs between the seven themes beyond their colours: the shape of the poles, 0 or 1. */
public final class Themes {
   /**
    * Indexed by theme number, so it must keep seven entries, 0 to 6.
    */
   public static int[] shapes = new int[]{0, 1, 0, 1, 1, 0, 1};
}
