/**
 * The touch regions that a stage's drawing registers each frame, and the pointer's gesture. A tap
 * in a region acts as the key that the stage gives it; the first region of the stage's list that
 * holds the point wins, so the buttons come before the halves of the screen:
 * <ul>
 * <li>the track (stage 0): the pause button PANEL_MAIN is key 1 (pause), the message box
 * PANEL_TRACK and the item's mark PANEL_SELECTION select (6), the top and the bottom of the body
 * up and down (2, 5), the left and right halves steer (3, 4);</li>
 * <li>stage 4: the pause button and the message box as on the track, and each figure's column
 * (COLUMN_REGION + i) and pedestal (PEDESTAL_REGION + i) the key that picks it (2 + i).</li>
 * </ul>
 * A tap that meets no region starts a gesture, which GameScreen.resetInput may take for select.
 */
public final class Pointer {
   public static boolean dragging;
   public static int dragCount, startX, startY, curX, curY;
   /**
    * Figure ids 10 to 13 and 20 to 23 stay clear of the Panels ids and below 32.
    */
   public static final int COLUMN_REGION = 10, PEDESTAL_REGION = 20;

   // Pairs of region id and key, in the order they are tried.
   private static final int[] TRACK = {Panels.PANEL_MAIN, 1, Panels.PANEL_TRACK, 6, Panels.PANEL_SELECTION, 6,
         Panels.PANEL_BODY_TOP, 2, Panels.PANEL_BODY_BOTTOM, 5, Panels.PANEL_LEFT, 3, Panels.PANEL_RIGHT, 4};
   private static final int[] FIGURES = {Panels.PANEL_MAIN, 1, Panels.PANEL_TRACK, 6,
         COLUMN_REGION, 2, COLUMN_REGION + 1, 3, COLUMN_REGION + 2, 4, COLUMN_REGION + 3, 5,
         PEDESTAL_REGION, 2, PEDESTAL_REGION + 1, 3, PEDESTAL_REGION + 2, 4, PEDESTAL_REGION + 3, 5};

   // x, y, width and height per region id; the list starts again with each frame's drawing.
   private static final int[] regions = new int[128];
   private static int frame = -1;
   private static int drawnStage = -1;

   public static void reset() {
      clear();
      dragging = false;
      dragCount = 0;
   }

   private static void clear() {
      for (int i = 0; i < regions.length; i++) {
         regions[i] = 0;
      }
   }

   /** Registers region id for this frame; a region with no width holds nothing. */
   public static void drawSlot(int id, int x, int y, int width, int height) {
      // The first registration of a new frame or stage wipes the old regions, so nothing lingers
      // from the last frame or from another stage.
      if (frame != HG.elapsedTime || drawnStage != HG.getStage()) {
         frame = HG.elapsedTime;
         drawnStage = HG.getStage();
         clear();
      }

      id <<= 2;
      regions[id] = x;
      regions[id + 1] = y;
      regions[id + 2] = width;
      regions[id + 3] = height;
   }

   /** Whether region id of the stage shown holds the point. */
   static boolean inside(int id, int x, int y) {
      id <<= 2;
      // A region drawn by another stage never matches.
      return drawnStage == HG.getStage() && x >= regions[id] && y >= regions[id + 1]
            && x < regions[id] + regions[id + 2] && y < regions[id + 1] + regions[id + 3];
   }

   /** A press: the key of the region under it goes to the game, or a gesture starts. */
   public static boolean pressed(int stage, int x, int y) {
      // Other stages register no keys, so every press there starts a gesture.
      int[] list = stage == 0 ? TRACK : stage == 4 ? FIGURES : new int[0];
      startX = curX = x;
      startY = curY = y;
      dragCount = 0;
      dragging = true;

      // The first match wins, so the buttons must come before the halves they sit in.
      for (int i = 0; i < list.length; i += 2) {
         if (inside(list[i], x, y)) {
            // A press that hits a region is a key, not a gesture.
            dragging = false;
            HG.handleKey(list[i + 1], false, false);
            return true;
         }
      }

      // false tells the caller that a gesture has begun.
      return false;
   }

   /** The pointer moved while down. */
   public static void dragged(int stage, int x, int y) {
      curX = x;
      curY = y;
      dragCount++;
   }
}
