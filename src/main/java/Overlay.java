import javax.microedition.lcdui.Graphics;

public final class Overlay {
   public static void command(int id, int arg) {
   }

   public static boolean isActive() {
      return false;
   }

   public static void paint(Graphics g) {
   }

   public static void tick() {
   }

   public static boolean handleKey(int key, boolean repeat) {
      return false;
   }

   public static boolean hasKeyAction(int key) {
      return false;
   }

   public static boolean handlePointerPress(int x, int y, boolean released) {
      return false;
   }

   public static boolean handlePointerDrag(int x, int y, int prevX, int prevY) {
      return false;
   }
}
