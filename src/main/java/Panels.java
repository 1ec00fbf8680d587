/** The touch regions that the track's drawing registers through Pointer.drawSlot. */
public final class Panels {
   /**
    * Pointer multiplies an id by four to index its 128 slots, so every region id must stay below
    * 32.
    */
   public static final int PANEL_MAIN = 0;
   public static final int PANEL_LEFT = 1;
   public static final int PANEL_RIGHT = 2;
   public static final int PANEL_TRACK = 3;
   public static final int PANEL_SELECTION = 4;
   public static final int PANEL_BODY_TOP = 5;
   public static final int PANEL_BODY_BOTTOM = 6;
}
