import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SelectionTest {
   /**
    * This is the first line of the box's first item.
    */
   static String line(Canvas2 box) {
      return ((String[])box.items.elementAt(0))[0];
   }

   static void waitShown(final boolean shown) throws Exception {
      Phone.waitFor("the message box", new Phone.Check() {
         public boolean ok() {
            // The box is taken as settled when pendingExit matches and it is no longer being
            // shown.
            return StageNavigator.pendingExit == shown && !StageNavigator.showingMessage;
         }
      });
   }

   @Test
   public void singleEventChoosesAnOpenEventAndRefusesLockedOnes() throws Exception {
      Phone.startToMenu();
      // A new game opens the first row in the single event.
      assertEquals(1, GameScreen.unlockedLimit);
      Phone.command(2, 200);
      Phone.waitForStage(3);
      assertEquals(Strings.text(65705), line(GameScreen.leftPanel));

      // Up to the row line: select shows the row's text, a second select closes it.
      Phone.key(Phone.UP);
      Phone.key(Phone.FIRE);
      assertEquals(Strings.text(43), line(GameScreen.playerSprite));
      waitShown(true);
      Phone.key(Phone.FIRE);
      waitShown(false);

      // The next row is locked.
      Phone.key(Phone.DOWN);
      Phone.key(Phone.RIGHT);
      assertEquals(Strings.text(37), line(GameScreen.rightPanel));
      Phone.key(Phone.FIRE);
      // Only the box's first line is read, so only the start of the text can be compared.
      assertTrue(Strings.text(65685).startsWith(line(GameScreen.playerSprite)));
      // The left soft key closes the refusal without leaving.
      Phone.key(Phone.SOFT_LEFT);
      assertFalse(StageNavigator.pendingExit);
      Phone.key(Phone.LEFT);

      // So is the second character.
      for (int i = 0; i < 3; i++) {
         Phone.key(Phone.DOWN);
      }
      Phone.key(Phone.RIGHT);
      assertEquals(Strings.text(99), line(GameScreen.centerPanel));
      Phone.key(Phone.SOFT_LEFT);
      assertTrue(Strings.text(65706).startsWith(line(GameScreen.playerSprite)));
      Phone.key(Phone.SOFT_LEFT);
      Phone.key(Phone.LEFT);

      // The first event of the first row with the first character goes on to stage 1.
      for (int i = 0; i < 3; i++) {
         Phone.key(Phone.UP);
      }
      Phone.key(Phone.FIRE);
      Phone.waitForStage(1);
      assertEquals(0, GameScreen.worldIndex);
      assertEquals(0, Hud.currentIndex());

      // The time trial goes on to the track; there the next row is open.
      Phone.command(2, 100);
      Phone.waitForStage(3);
      // Right moves to the next row, which the first row's time trial has opened.
      Phone.key(Phone.RIGHT);
      Phone.key(Phone.FIRE);
      Phone.waitForStage(0);
      assertEquals(3, GameScreen.worldIndex);
      assertEquals(1, Hud.currentIndex());
   }
}
