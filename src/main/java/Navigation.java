/**
 * The character as the track draws it (HudRenderer), and the event's track slot. Offsets are in
 * art pixels (the track scales them by 6 / 4).
 * bodySprite = menuBase (24-31): the body, frames by facing. footSprite = menuItemBase (9-22):
 * the feet or vehicle, drawn four times, frames by facing, rows by damage. pose: the row of
 * HudRenderer's anchorOffsets for the parts on the body. accessorySprite (32-37, -1 none) at
 * accessoryX/Y (plus the track's accessoryShiftX/Y) beside the body's centre, swinging by
 * accessorySwing times swingPercent; menuExtraBase is the accessory, 32 when there is none.
 * overlaySprite (-1 none) at overlayX/Y from the body's top left. The body stands half the
 * feet's height up, less bodyLift; footLift raises the front feet; footShift moves all feet sideways, footSpread the front pair apart,
 * rearFootSpread the rear pair, turnShift the front pair with the facing. enterState(1) loads
 * menuBase, menuItemBase and menuExtraBase. Stage 1 sets them by refresh from Grid.setup; the
 * time trial, which has no stage 1, rides with the set-up a grid starts with (loadStage).
 */
public final class Navigation {
   public static int bodySprite = 24, footSprite = 9, overlaySprite = -1, accessorySprite = -1, pose;
   public static int bodyLift, footLift, footShift, footSpread = 10, rearFootSpread = 14, turnShift = 8;
   public static int accessoryX, accessoryY, accessoryShiftX, accessoryShiftY, accessorySwing, swingPercent = 100;
   public static int overlayX, overlayY;
   public static int menuBase = 24, menuItemBase = 9, menuExtraBase = 32, trackSlot;

   /** The accessory's number from 0, -1 when there is none. */
   public static int accessoryIndex() {
      // For example, sprite 35 gives 3.
      return accessorySprite < 0 ? -1 : accessorySprite - 32;
   }

   /** The event chosen for the track, ridden with the plain set-up and percents. */
   public static void loadStage(int stage) {
      GameScreen.worldIndex = stage;
      menuBase = bodySprite = 24;
      menuItemBase = footSprite = 9;
      menuExtraBase = 32;
      accessorySprite = overlaySprite = -1;
      // Clears every offset, so nothing from an earlier set-up carries over.
      pose = bodyLift = footLift = footShift = accessoryX = accessoryY = accessorySwing = overlayX = overlayY = 0;
      footSpread = 10;
      rearFootSpread = 14;
      turnShift = 8;
      // With every percent at 100, the track rides unmodified.
      GameScreen.dragPercent = GameScreen.healthPercent = GameScreen.speedPercent = GameScreen.staminaPercent = GameScreen.weightPercent = 100;
   }

   /** Takes the character from stage 1's set-up. */
   public static void refresh() {
      int[] s = Grid.setup;
      // The setup indexes follow Grid's FIELDS order, 5 bodySprite through 20 turnShift. Reorder
      // the two together.
      menuBase = bodySprite = s[5];
      menuItemBase = footSprite = s[6];
      pose = s[7];
      accessorySprite = s[8];
      menuExtraBase = accessorySprite < 0 ? 32 : accessorySprite;
      accessoryX = s[9];
      accessoryY = s[10];
      accessorySwing = s[11];
      overlaySprite = s[12];
      overlayX = s[13];
      overlayY = s[14];
      bodyLift = s[15];
      footLift = s[16];
      footShift = s[17];
      footSpread = s[18];
      rearFootSpread = s[19];
      turnShift = s[20];
   }
}
