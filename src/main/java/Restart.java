/**
 * Loader kind 7 (8199): leaves the stage for the main menu. What the start's loader (kind 0) sets
 * up for a play is set up again, the career is read back from its record, and the main menu opens
 * as after the splash. It runs on the loader's thread; HG runs no stage or screen meanwhile.
 */
public final class Restart {
   public static void run() {
      // Every open screen is popped first, so none of the stage's menus is left under the main
      // menu that opens last.
      while (HG.topScreen() != null) {
         HG.popScreen();
      }

      HG.clearStage();
      // The stage's music ends here; Startup puts the menu's on as at a start.
      Sound.playTrack(-1);
      GameMode.initMode();
      Hud.init();
      Tutorial.init();
      Pointer.reset();
      // Fresh arrays, so no rank from the last play shows.
      GameScreen.rankTimes = new int[3];
      GameScreen.rankScores = new int[3];
      GameScreen.rankPercents = new int[3];
      // Set only by a play and never put back by the next one.
      GameScreen.worldIndex = 0;
      GameScreen.secondChance = false;
      // true reads Progress back along with the career.
      SlotData.load(true);
      Startup.init();
      GameScreen.openMenu();
   }
}
