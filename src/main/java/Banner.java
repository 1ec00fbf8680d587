import javax.microedition.lcdui.Graphics;

public final class Banner {
   public static int gap;
   public static int leftLabel;
   public static int rightLabel;

   public static void layout() {
   }

   public static void draw(Graphics g) {
   }
}
