import javax.microedition.lcdui.Graphics;

public final class Results {
   public static int leftX, centerX, rightX;

   public static void layout() {
   }

   public static void draw(Graphics g) {
   }
}
