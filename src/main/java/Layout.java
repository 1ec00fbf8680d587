/** Where stage 4 places its band and its figures. */
public final class Layout {
   /**
    * These fields are all 0 until something assigns them.
    */
   public static int bandHeight;
   public static int bandTop;
   public static int bandY;
   public static int centerX;
   public static int edgeX;
   public static int gap;
   public static int midY;
}
