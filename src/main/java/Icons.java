import javax.microedition.lcdui.Graphics;

public final class Icons {
   public static int drawSprite(Graphics g, int x, int y, int sprite, int flags, int frames, int depth) {
      return 0;
   }
}
