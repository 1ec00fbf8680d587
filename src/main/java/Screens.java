import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The scene table and the drawing of menu screens. /scenes.txt holds the scenes:
 * "scene id type opaque title back" and then its entries, "type text command arg" and, for an
 * option, "save-index min max step"; a fifth number on a 200 entry is the only stage it shows in. Entry types: 200 sends its command with arg, 204 is an option
 * whose value is a save byte, 201 is a line of text. The back command runs on the back key.
 */
public final class Screens {
   private static Hashtable headers;
   private static Hashtable tables;

   /** The eight save bytes of a new game: 0 the sound question pending, 6 vibration on. */
   public static byte[] defaultSave() {
      return new byte[]{1, 0, 0, 0, 0, 0, 1, 0};
   }

   private static synchronized void load() {
      // Loaded once; a non-null headers marks the load as done.
      if (headers != null) {
         return;
      }

      Hashtable heads = new Hashtable();
      Hashtable lists = new Hashtable();
      String[] lines = Strings.lines(TextMetrics.read("/scenes.txt"));
      Vector list = null;

      for (int i = 0; i < lines.length; i++) {
         String[] v = Strings.split(lines[i].trim(), ' ');
         // Blank lines split into nothing, and lines starting with # are comments.
         if (v.length == 0 || v[0].charAt(0) == '#') {
            continue;
         }

         // Entry lines before the first scene line have no list and are skipped.
         if (v[0].equals("scene")) {
            int[] header = new int[5];
            for (int k = 0; k < 5; k++) {
               header[k] = Integer.parseInt(v[k + 1]);
            }

            list = new Vector();
            heads.put(new Integer(header[0]), header);
            lists.put(new Integer(header[0]), list);
         } else if (list != null) {
            // [0] type, [1] text, [2] command, [3] arg, [4] min, [5] save index, [6] max,
            // [7] value, [8] step.
            int[] entry = new int[]{Integer.parseInt(v[0]), Integer.parseInt(v[1]), -1, 0, 0, -1, 0, 0, 1, -1};
            if (v.length > 3) {
               entry[2] = Integer.parseInt(v[2]);
               entry[3] = Integer.parseInt(v[3]);
            }

            // Exactly five fields is an entry tied to one stage; an option line has eight.
            if (v.length == 5) {
               entry[9] = Integer.parseInt(v[4]);
            }

            // The file gives save index, min, max and step, which go to array slots in a different
            // order.
            if (v.length > 7) {
               entry[5] = Integer.parseInt(v[4]);
               entry[4] = Integer.parseInt(v[5]);
               entry[6] = Integer.parseInt(v[6]);
               entry[8] = Integer.parseInt(v[7]);
            }

            list.addElement(entry);
         }
      }

      // headers is set last: load tests it, so tables must already be set.
      tables = lists;
      headers = heads;
   }

   /** id, type, opaque, title, back; an unknown scene is an empty one that back closes. */
   static int[] header(int id) {
      load();
      int[] header = (int[])headers.get(new Integer(id));
      return header != null ? header : new int[]{id, 1, 1, -1, 4101};
   }

   /** A fresh copy of the scene's entries for this stage, so values changed on a screen stay on it. */
   static Vector entries(int id) {
      load();
      Vector copy = new Vector();
      Vector list = (Vector)tables.get(new Integer(id));

      for (int i = 0; list != null && i < list.size(); i++) {
         int[] entry = (int[])list.elementAt(i);
         // Entries tied to another stage are left out, so an entry's index can differ between
         // stages.
         if (entry[9] != -1 && entry[9] != HG.getStage()) {
            continue;
         }

         // Each entry is copied because Screen writes the option value into [7].
         int[] own = new int[entry.length];
         System.arraycopy(entry, 0, own, 0, entry.length);
         copy.addElement(own);
      }

      return copy;
   }

   private static int titleHeight() {
      return TextMetrics.lineHeight(2) + 16;
   }

   private static int rowHeight() {
      return TextMetrics.lineHeight(1) + 10;
   }

   static int softKeyTop() {
      return TextMetrics.screenHeight - TextMetrics.lineHeight(0) - 6;
   }

   /** The entry under screen line y, or -1. */
   static int rowAt(Screen screen, int y) {
      // Integer division rounds toward zero, so a point just above the list would give row 0
      // without the y test.
      int row = (y - titleHeight() + screen.scroll) / rowHeight();
      return y >= titleHeight() && row < screen.entryCount() ? row : -1;
   }

   static void clampScroll(Screen screen) {
      // This scroll puts the last row at the bottom of the view. With fewer rows than fit it is
      // negative, and the next test makes it 0.
      int most = screen.entryCount() * rowHeight() - (softKeyTop() - titleHeight());
      if (screen.scroll > most) {
         screen.scroll = most;
      }

      if (screen.scroll < 0) {
         screen.scroll = 0;
      }
   }

   /** Slides the entries in. */
   public static void updateScreen(Screen screen) {
      // Each tick covers half the gap plus 50: 0, 550, 825, 962, then 1000.
      screen.slide += (1000 - screen.slide) / 2 + 50;
      if (screen.slide > 1000) {
         screen.slide = 1000;
      }
   }

   /** Scrolls just enough to bring the selected entry into view. */
   static void showSelected(Screen screen) {
      // Measured from the top of the list, in the same units as scroll.
      int top = screen.selected * rowHeight();
      int view = softKeyTop() - titleHeight();
      if (screen.selected >= 0 && top < screen.scroll) {
         screen.scroll = top;
      } else if (screen.selected >= 0 && top + rowHeight() > screen.scroll + view) {
         screen.scroll = top + rowHeight() - view;
      }
   }

   /** The background of an opaque screen. */
   public static void drawScreen(Graphics g, Screen screen) {
      TextMetrics.fillBackdrop(g, 0x10243c);
   }

   /** The screen's title and entries; a screen that is not opaque gets a panel behind them. */
   public static void drawBelow(Graphics g, Screen screen) {
      int width = TextMetrics.screenWidth;
      // Entries start a screen width to the right and slide left as slide rises: at 550 they are
      // 45% of the width off.
      int shift = width * (1000 - screen.slide) / 1000;
      if (!screen.opaque) {
         g.setColor(0x10243c);
         g.fillRect(8, 4, width - 16, softKeyTop() - 8);
         g.setColor(0x7fa8d8);
         // drawRect spans one pixel more than fillRect, hence 17 and 9 against 16 and 8.
         g.drawRect(8, 4, width - 17, softKeyTop() - 9);
      }

      if (screen.title != -1) {
         TextMetrics.drawText(g, width / 2, 8, Strings.text(screen.title), 2, 17, 1, 0xffffff, 0x203858);
      }

      // Clipped to the list area so scrolled rows never cover the title or the soft keys;
      // resetClip ends it.
      g.setClip(0, titleHeight(), width, softKeyTop() - titleHeight());
      for (int i = 0; i < screen.entryCount(); i++) {
         int[] entry = screen.entry(i);
         int y = titleHeight() + i * rowHeight() - screen.scroll;
         String text = Strings.text(entry[1]);
         if (entry[0] == 204) {
            // An option whose max is 1 shows text 20 or 21 for its value; other options show the
            // number.
            text += ": " + (entry[6] == 1 ? Strings.text(20 + entry[7]) : String.valueOf(entry[7]));
         }

         if (i == screen.selected) {
            g.setColor(0x3d82eb);
            g.fillRoundRect(16 + shift, y + 1, width - 32, rowHeight() - 2, 8, 8);
         }

         // Text lines (201) use font 3.
         TextMetrics.drawText(g, width / 2 + shift, y + 5, text, entry[0] == 201 ? 3 : 1, 17, 0, 0xffffff, 0);
      }

      TextMetrics.resetClip(g);
   }

   /** The soft key labels of the top screen. */
   public static void drawTop(Graphics g, Screen screen) {
      int y = softKeyTop();
      g.setColor(0);
      g.fillRect(0, y, TextMetrics.screenWidth, TextMetrics.screenHeight - y);
      // The left label always shows; the right one shows only with a back command.
      TextMetrics.drawText(g, 4, y + 3, Strings.text(22), 0, 20, 0, 0xffffff, 0);
      if (screen.back != -1) {
         TextMetrics.drawText(g, TextMetrics.screenWidth - 4, y + 3, Strings.text(23), 0, 24, 0, 0xffffff, 0);
      }
   }
}
