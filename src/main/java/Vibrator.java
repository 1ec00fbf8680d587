import javax.microedition.lcdui.Display;

/** The phone's vibration, while its option (save byte 6) is on. */
public final class Vibrator {
   public static void vibrate(int millis) {
      // Any non-zero byte counts as on.
      if (HG.readSaveByte(6) != 0) {
         Display.getDisplay(HG.instance).vibrate(millis);
      }
   }
}
