import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EvaluationTest {
   /** The last line of the box's text. */
   private static String text(Canvas2 box) {
      String[] lines = (String[])box.items.lastElement();
      return lines[lines.length - 1];
   }

   @Test
   public void marksOfTheRideThenTheSelectionScreen() throws Exception {
      Phone.startToMenu();
      // A career's first ride of an event, ridden to the goal, as the score table leaves it.
      GameMode.setVariant(1);
      GameScreen.selectedDifficulty = 1;
      GameScreen.rankPercents[0] = 100;
      GameScreen.rankScores[0] = 4700;
      GameScreen.rankTimes[0] = 600;
      GameScreen.parTime = 540;
      GameScreen.goalReached = true;
      Phone.command(8195, 0);
      Phone.waitForStage(2);
      // 100 ridden to the end; 4700 gives 47; 540 * 100 / 600 gives 90; the goal gives 100.
      assertArrayEquals(new int[]{100, 47, 90, 100}, Thresholds.amounts);

      // Select shows one judge's mark after another, each told in the message box.
      Phone.key(Phone.FIRE);
      Phone.key(Phone.FIRE);
      assertArrayEquals(new int[]{2, 2, 0, 0}, Thresholds.steps);
      assertTrue(Thresholds.active);
      assertEquals("4.7", text(GameScreen.playerSprite));
      // 100 + 47 gives 147, told as "14.7".
      assertEquals("Total 14.7", text(GameScreen.badge));

      // The left soft key shows all marks and raises the stand; again, and the game goes on.
      Phone.key(Phone.SOFT_LEFT);
      assertArrayEquals(new int[]{2, 2, 2, 99}, Thresholds.steps);
      // 100 + 47 + 90 + 100 gives 337: "33.7", and level 8.
      assertEquals("Total 33.7", text(GameScreen.badge));
      Phone.key(Phone.SOFT_LEFT);
      Phone.waitForStage(3);
      // In variant 1 the scene saves stage 3 before leaving.
      assertEquals(3, SlotData.stage);
   }
}
