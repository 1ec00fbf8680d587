public final class Navigation {
   public static int bodySprite, footSprite, overlaySprite = -1, accessorySprite = -1, pose;
   public static int bodyLift, footLift, footShift, footSpread, rearFootSpread, turnShift;
   public static int accessoryX, accessoryY, accessoryShiftX, accessoryShiftY, accessorySwing, swingPercent;
   public static int overlayX, overlayY;
   public static int menuBase, menuItemBase, menuExtraBase, trackSlot;

   public static int accessoryIndex() {
      return -1;
   }

   public static void loadStage(int stage) {
   }

   public static void refresh() {
   }
}
