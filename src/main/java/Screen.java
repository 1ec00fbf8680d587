import java.util.Vector;

/**
 * One open menu screen. It shows a scene of the table in Screens and keeps the scenes opened in
 * it, so that finish goes back one scene and closes the screen from its first.
 */
public final class Screen {
   public boolean opaque;
   public int type;
   int scene = -1;
   int title;
   int back = -1;
   Vector entries = new Vector();
   int selected;
   int scroll;
   // 0 to 1000 as the entries slide in.
   int slide;
   /**
    * The scenes opened, oldest first, and the selection each had; eight at most.
    */
   private int[] history = new int[8];
   private int[] selections = new int[8];
   private int depth;
   private int pressedRow = -1;
   private int pressedY;
   private boolean dragged;

   public Screen() {
   }

   public Screen(int id) {
      init(id, -1);
      // While the first-run sound question is pending it comes before the main menu; its answer
      // shows the menu (show(0)).
      if (id == 7 && HG.readSaveByte(0) != 0) {
         onCommand(3, -1, true);
      }
   }

   /** Opens scene id as the first of this screen; arg, when not below 0, is the entry selected. */
   public void init(int id, int arg) {
      // Depth 0 drops the history, so this scene becomes the first.
      depth = 0;
      onCommand(id, arg, true);
   }

   /** The scene id opens in this screen, over the one shown. */
   public void onCommand(int id, int arg, boolean remember) {
      // The shown scene keeps its selection, so coming back to it restores it.
      if (depth > 0) {
         selections[depth - 1] = selected;
      }

      // When full, history drops its oldest scene so the new one fits at the end.
      if (depth == history.length) {
         System.arraycopy(history, 1, history, 0, depth - 1);
         depth--;
      }

      history[depth] = id;
      selections[depth] = arg;
      depth++;
      load(id, arg);
   }

   private void load(int id, int select) {
      int[] header = Screens.header(id);
      scene = id;
      type = header[1];
      opaque = header[2] != 0;
      title = header[3];
      back = header[4];
      entries = Screens.entries(id);
      scroll = 0;
      slide = 0;
      boolean options = false;

      for (int i = 0; i < entries.size(); i++) {
         int[] entry = (int[])entries.elementAt(i);
         // An option with a save index takes its value from that save byte each time the scene
         // loads.
         if (entry[0] == 204 && entry[5] != -1) {
            entry[7] = HG.readSaveByte(entry[5]);
            options = true;
         }
      }

      // The options scene keeps the bytes as they were, for 4099 to put back.
      if (options) {
         HG.backupSave();
      }

      // From -1, move(1) lands on the first entry that can be chosen; when there is none, selected
      // stays -1.
      selected = -1;
      move(1);
      // A given selection applies only when it is in range and can be chosen.
      if (select >= 0 && select < entries.size() && selectable(select)) {
         selected = select;
      }
   }

   /** Shows the scene at index of the ones opened in this screen, dropping those above it. */
   public void show(int index, boolean animate) {
      depth = index + 1;
      load(history[index], selections[index]);
      if (!animate) {
         // Without animation the entries appear at once, fully slid in.
         slide = 1000;
      }
   }

   /** Goes back one scene; from the first scene the screen closes. */
   public void finish() {
      if (depth > 1) {
         show(depth - 2, true);
      } else {
         HG.popScreen();
      }
   }

   public void activate(boolean again) {
      slide = 0;
   }

   public void onTop(boolean back) {
      slide = 0;
   }

   public int entryCount() {
      return entries.size();
   }

   public int[] entry(int index) {
      return (int[])entries.elementAt(index);
   }

   private boolean selectable(int index) {
      return entry(index)[0] != 201;
   }

   /** Moves the selection by step to the next entry that can be chosen, if there is one. */
   private void move(int step) {
      // It never wraps: with nothing further that can be chosen, the selection stays.
      for (int i = selected + step; i >= 0 && i < entries.size(); i += step) {
         if (selectable(i)) {
            selected = i;
            Screens.showSelected(this);
            return;
         }
      }
   }

   private void choose() {
      // A scene with no entry that can be chosen has nothing to choose.
      if (selected < 0) {
         return;
      }

      int[] entry = entry(selected);
      if (entry[0] == 204) {
         // Choosing an option steps it forward and wraps to min past max; the side keys stop at
         // the ends instead.
         change(entry[8], true);
      } else {
         HG.handleCommand(entry[2], entry[3]);
      }
   }

   /** Steps an option's value; past either end it stops, or wraps when wrap is set. */
   private void change(int step, boolean wrap) {
      int[] entry = entry(selected);
      if (entry[0] != 204) {
         return;
      }

      // With min 0, max 3 and step 1, a value of 3 goes to 0 when wrapping and stays 3 otherwise.
      entry[7] += step;
      if (entry[7] > entry[6]) {
         entry[7] = wrap ? entry[4] : entry[6];
      }

      // Stepping down never wraps; below min it stops at min.
      if (entry[7] < entry[4]) {
         entry[7] = entry[4];
      }
   }

   public boolean onKey(int key, boolean longPress, boolean repeat) {
      switch (key) {
         case 2:
            move(-1);
            break;
         case 5:
            move(1);
            break;
         case 3:
            if (selected >= 0) {
               change(-entry(selected)[8], false);
            }
            break;
         case 4:
            if (selected >= 0) {
               change(entry(selected)[8], false);
            }
            break;
         case 6:
         case 7:
            // A held key repeats neither a choice nor back.
            if (!repeat) {
               choose();
            }
            break;
         case 8:
            // -1 is a scene with no back command.
            if (!repeat && back != -1) {
               HG.handleCommand(back, 0);
            }
            break;
         default:
            return false;
      }

      return true;
   }

   /** A tap on an entry chooses it; a tap on the soft key bar acts as that soft key. */
   public boolean onPointer(int x, int y, boolean released) {
      if (y >= Screens.softKeyTop()) {
         if (released) {
            // The left half of the bar acts as key 7, the right half as key 8.
            onKey(x < TextMetrics.screenWidth / 2 ? 7 : 8, false, false);
         }

         return true;
      }

      int row = Screens.rowAt(this, y);
      // A press only selects; a release on the same row, with no drag, chooses that row.
      if (!released) {
         pressedRow = row;
         pressedY = y;
         dragged = false;
         if (row >= 0 && selectable(row)) {
            selected = row;
         }
      } else if (row >= 0 && row == pressedRow && !dragged && selectable(row)) {
         selected = row;
         choose();
      }

      return true;
   }

   /** Dragging scrolls the entries; once it has moved a little it is no longer a tap. */
   public boolean onDrag(int x, int y, int prevX, int prevY) {
      // Dragging up raises scroll, so the entries follow the finger.
      scroll -= y - prevY;
      // The distance is counted from the press point, not from the last step: over 6 pixels and it
      // is a drag.
      dragged |= Math.abs(y - pressedY) > 6;
      Screens.clampScroll(this);
      return true;
   }
}
