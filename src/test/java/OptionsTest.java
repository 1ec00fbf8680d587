import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

public class OptionsTest {
   @Test
   public void noToTheSoundQuestionThenOptionsKeptByOkAndDroppedByBack() throws Exception {
      Phone.start(240, 320);
      Phone.waitFor("the sound question", new Phone.Check() {
         public boolean ok() {
            return HG.topScreen() != null && HG.topScreen().scene == 3;
         }
      });
      Screen menu = HG.topScreen();
      Phone.key(Phone.DOWN);
      Phone.key(Phone.FIRE);
      assertEquals(7, menu.scene);

      // Options (the fifth entry) show both volumes off; music one step up, then OK.
      for (int i = 0; i < 4; i++) {
         Phone.key(Phone.DOWN);
      }
      Phone.key(Phone.FIRE);
      assertEquals(8, menu.scene);
      assertEquals(0, menu.entry(0)[7]);
      assertEquals(0, menu.entry(1)[7]);
      Phone.key(Phone.RIGHT);
      // Five downs from the music entry reach OK.
      for (int i = 0; i < 5; i++) {
         Phone.key(Phone.DOWN);
      }
      Phone.key(Phone.FIRE);
      assertEquals(7, menu.scene);

      // A change left by back is dropped (the menu kept Options selected).
      Phone.key(Phone.FIRE);
      Phone.key(Phone.RIGHT);
      // A second step up from the kept 25 gives 50, and back is about to drop it.
      assertEquals(50, menu.entry(0)[7]);
      Phone.key(Phone.SOFT_RIGHT);
      assertEquals(7, menu.scene);

      // What the next start reads: the record, with the question answered.
      DataInputStream in = Storage.openInput((byte)0);
      // The record starts with its length in one byte, and that many bytes follow it.
      byte[] save = new byte[in.readByte()];
      in.readFully(save);
      assertEquals(0, save[0]);
      // One step up from off gives 25. That is what OK keeps at byte 4, and not the 50 that back
      // dropped.
      assertEquals(25, save[4]);
      // saveData is private and static, so it is cleared by reflection. The screens built below
      // then start as the next start would.
      java.lang.reflect.Field data = HG.class.getDeclaredField("saveData");
      data.setAccessible(true);
      data.set(null, null);
      assertEquals(7, new Screen(7).scene);
      assertEquals(25, new Screen(8).entry(0)[7]);
   }
}
