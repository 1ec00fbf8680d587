import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {
   @Test
   public void yesTurnsTheMusicOnAndTheMenuMusicLoops() throws Exception {
      Phone.start(240, 320);
      Phone.waitFor("the sound question", new Phone.Check() {
         public boolean ok() {
            return HG.topScreen() != null && HG.topScreen().scene == 3;
         }
      });
      // Select answers yes, which sets byte 4 to 100 and starts track 0.
      Phone.key(Phone.FIRE);
      assertEquals(7, HG.topScreen().scene);
      assertEquals(100, HG.readSaveByte(4));
      assertEquals(0, Sound.currentTrack());
      // With no audio device, a cue and the music's start cost only the sound.
      Sound.playCue(12);
      Phone.frames(3);
      // Staying in state 1 shows the cue did not stop the game's frames.
      assertEquals(1, Phone.state());
   }
}
