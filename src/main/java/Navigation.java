/**
 * The character on the track: its sprites (body, feet, accessory, overlay), its pose and the
 * offsets of its parts, in quarter pixels of the 6/4 scale HudRenderer draws them at. The first of
 * each equipment group (menuBase bodies, menuItemBase feet, menuExtraBase accessories) is the set
 * an event starts with; refresh puts on the set chosen on the equipment grid.
 */
public final class Navigation {
   public static int bodySprite = 24, footSprite = 9, overlaySprite = -1, accessorySprite = -1, pose;
   public static int bodyLift, footLift, footShift, footSpread = 8, rearFootSpread = 12, turnShift = 8;
   public static int accessoryX, accessoryY, accessoryShiftX, accessoryShiftY, accessorySwing, swingPercent;
   public static int overlayX, overlayY;
   public static int menuBase = 24, menuItemBase = 9, menuExtraBase = 32, trackSlot;

   /** The accessory worn, as its place in its group; -1 for none. */
   public static int accessoryIndex() {
      return accessorySprite < 0 ? -1 : accessorySprite - menuExtraBase;
   }

   /** The event chosen for the track, ridden with the first set of each group. */
   public static void loadStage(int stage) {
      GameScreen.worldIndex = stage;
      menuBase = bodySprite = 24;
      menuItemBase = footSprite = 9;
      menuExtraBase = 32;
      accessorySprite = overlaySprite = -1;
      pose = 0;
   }

   public static void refresh() {
   }
}
