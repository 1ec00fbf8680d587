import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CareerTest {
   @Test
   public void aSavedCareerContinuesAtItsStep() throws Exception {
      Phone.startToMenu();
      Phone.command(2, 0);
      Phone.waitForStage(3);
      assertTrue(GameScreen.fromMenu);
      assertEquals(Strings.text(65681), ((String[])GameScreen.leftPanel.items.elementAt(0))[0]);
      Phone.key(Phone.FIRE);
      Phone.waitForStage(1);

      // As the game starts again, it reads the career from the record store.
      Phone.onEventThread(new Runnable() {
         public void run() {
            // Values that load has to replace; the checks below see the saved ones.
            SlotData.stage = 0;
            SlotData.row = 4;
            GameScreen.worldIndex = 9;
            GameScreen.fromMenu = false;
            SlotData.load(true);
         }
      });
      assertTrue(GameScreen.fromMenu);
      assertEquals(0, SlotData.row);

      // The career entry now asks; its first entry continues at stage 1 with the saved event.
      Phone.command(2, 0);
      // Scene 2 is the question; select takes its first entry.
      assertEquals(2, HG.topScreen().scene);
      Phone.key(Phone.FIRE);
      Phone.waitForStage(1);
      assertEquals(0, GameScreen.worldIndex);

      // Back at the selection with the first row passed, the career goes on to the next row.
      Phone.onEventThread(new Runnable() {
         public void run() {
            for (int event = 0; event < 3; event++) {
               Progress.setResult(event, 500, 100, 900);
            }
            // Stage 3 and confirm save the career as it stands at the selection, as Thresholds
            // does after a ride.
            SlotData.stage = 3;
            SlotData.confirm();
         }
      });
      Phone.command(12, 0);
      Phone.waitForStage(3);
      assertEquals(1, StageNavigator.selectedRow);
      assertEquals(Strings.text(37), ((String[])GameScreen.rightPanel.items.elementAt(0))[0]);
   }
}
