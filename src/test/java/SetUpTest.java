/*
 * Reaches stage 1 from the selection and checks the first set-up. The left soft key is refused
 * while the choice box is shown; select slides the box in and out; back opens scene 4. Changing
 * the runners moves the health bar and the character's sprites, and at 80 health the left soft key
 * leads on to stage 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SetUpTest {
   /**
    * Joins the box's first block of lines with spaces, so the text ends with a space and the tests
    * match only its start.
    */
   static String box() {
      StringBuffer text = new StringBuffer();
      String[] lines = (String[])GameScreen.playerSprite.items.elementAt(0);
      for (int i = 0; i < lines.length; i++) {
         text.append(lines[i]).append(' ');
      }
      return text.toString();
   }

   /**
    * Command 8194 is sent once the selection is showing, not while a loader or transition is in
    * front of it.
    */
   static void toStageOne() throws Exception {
      Phone.command(2, 200);
      // Go on from the selection once it is loaded, as its choice does.
      Phone.waitFor("stage 3", new Phone.Check() {
         public boolean ok() throws Exception {
            // States 0 and 1, a stage or screens, are the only states where the selection is ready
            // for its choice.
            return HG.getStage() == 3 && Phone.state() <= 1 && Phone.state() >= 0;
         }
      });
      Phone.command(8194, 0);
      Phone.waitForStage(1);
   }

   @Test
   public void theFirstSetUpIsRefusedUntilHealthIsDownTo80() throws Exception {
      Phone.startToMenu();
      toStageOne();
      // The set-up grid opens with five rows and no detail box.
      assertEquals(5, Grid.rowCount);
      assertFalse(Grid.detailOpen);
      Phone.key(Phone.SOFT_LEFT);
      assertTrue(box().startsWith("Not ready yet."));
      Phone.key(Phone.SOFT_RIGHT);
      assertFalse(Grid.detailOpen);

      // Select shows the choice, slides the box in, then out.
      Phone.key(Phone.FIRE);
      assertTrue(box().startsWith("Runners: Standard"));
      Phone.waitFor("the box in", new Phone.Check() {
         public boolean ok() {
            return Grid.detailValue == 1000 && !Grid.detailLocked;
         }
      });
      Phone.key(Phone.FIRE);
      Phone.waitFor("the box out", new Phone.Check() {
         public boolean ok() {
            return !Grid.detailOpen;
         }
      });

      // Back opens scene 4.
      Phone.key(Phone.SOFT_RIGHT);
      // Command 4101, sent from that scene, returns to stage 1.
      assertEquals(4, HG.topScreen().scene);
      Phone.command(4101, 0);
      Phone.waitForStage(1);

      // Long runners; the bar follows and the track's character changes.
      Phone.key(Phone.RIGHT);
      assertEquals(95, GameScreen.healthPercent);
      assertEquals(10, Navigation.footSprite);
      // The bar moves toward the new health over frames rather than at once.
      Phone.waitFor("the health bar", new Phone.Check() {
         public boolean ok() {
            return Grid.healthBar == 95;
         }
      });
      // Two more rows are changed, which brings the health down to 80.
      Phone.key(Phone.DOWN);
      Phone.key(Phone.RIGHT);
      Phone.key(Phone.DOWN);
      Phone.key(Phone.RIGHT);
      assertEquals(80, GameScreen.healthPercent);
      assertEquals(32, Navigation.accessorySprite);
      // With health at 80, the left soft key is no longer refused and the game goes on to stage 4.
      Phone.key(Phone.SOFT_LEFT);
      Phone.waitForStage(4);
   }
}
