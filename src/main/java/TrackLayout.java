/**
 * The course's points, sorted by their position along the track, which paint and drawScene walk:
 * a point is a kind, 1 the character, 9 the marker of the recorded run, 10 the end of the list,
 * 100 up the objects of Entities. The cells are the course's jump ramps: [1] the mark the
 * character leaves on it (by its speed), [2] how long the mark lasts, [3] the ramp's end and
 * [4] its length.
 */
public final class TrackLayout {
   public static short[] points = new short[1];
   public static short[][] cells = new short[0][5];
   public static int count;
   public static boolean isDirty;

   /** The point's position along the track; -1 for none, as past the end of the list. */
   public static int positionAt(short point) {
      if (point == 1) {
         return GameScreen.playerX;
      }

      if (point == 9) {
         return GameScreen.ghostPosition;
      }

      if (point == 10) {
         // The end sorts after every position.
         return Short.MAX_VALUE;
      }

      // Ranges are tested from the highest down, so each kind runs up to the next: 100 stats,
      // 11000 items, 14000 effects, 16000 frames, 21000 bars. Points 2 to 8 and 11 to 99 give -1.
      if (point >= 21000) {
         return Entities.bars[point - 21000][3];
      }

      if (point >= 16000) {
         return Entities.frames[0][2][point - 16000];
      }

      if (point >= 14000) {
         return Entities.effects[2][point - 14000];
      }

      if (point >= 11000) {
         return Entities.items[2][point - 11000];
      }

      return point >= 100 ? Entities.stats[2][point - 100] : -1;
   }

   public static void clear() {
      // Keeps the array and its size, unlike setLimit.
      for (int i = 0; i < points.length; i++) {
         points[i] = 0;
      }

      count = 0;
      cells = new short[0][5];
   }

   /** Room for this many points. */
   public static void setLimit(int limit) {
      // Discards every point. Adding more than limit points throws ArrayIndexOutOfBoundsException,
      // as add checks no bound.
      points = new short[limit];
      count = 0;
   }

   static void add(int kind) {
      points[count++] = (short)kind;
   }

   /** Adds the character and the end to the course's points. */
   public static void refresh() {
      // Adds without a duplicate check, so it belongs once after clear or setLimit.
      add(1);
      add(10);
      isDirty = false;
   }

   public static void rebuild() {
      // With count 0 or 1 the range is empty and nothing moves.
      sortRange(points, 0, count - 1);
      isDirty = false;
   }

   public static void sortRange(short[] list, int from, int to) {
      // Insertion sort, with to inclusive: equal positions keep the order they were added in. An
      // almost sorted list costs little.
      for (int i = from + 1; i <= to; i++) {
         short point = list[i];
         int j = i;
         for (; j > from && positionAt(list[j - 1]) > positionAt(point); j--) {
            list[j] = list[j - 1];
         }

         list[j] = point;
      }
   }

   /**
    * Moves the point of kind, which has moved, to its place in the list, looking backward or
    * forward, and returns the ramp that the position lies on, -1 for none.
    */
   public static int findSlot(int position, int kind, boolean backward) {
      int i = 0;
      // Only the first point of kind moves. When none is found, only the ramp lookup runs.
      while (i < count && points[i] != kind) {
         i++;
      }

      if (i < count) {
         int at = positionAt(points[i]);
         // Only the given direction is walked, so backward must match the way the point moved.
         for (; backward && i > 0 && positionAt(points[i - 1]) > at; i--) {
            points[i] = points[i - 1];
         }

         for (; !backward && i + 1 < count && positionAt(points[i + 1]) < at; i++) {
            points[i] = points[i + 1];
         }

         points[i] = (short)kind;
      }

      for (int c = 0; c < cells.length; c++) {
         // A ramp covers from its end minus its length, inclusive, up to its end, exclusive: end
         // 500 and length 100 cover 400 to 499. Where ramps overlap, the first in cells wins.
         if (position < cells[c][3] && position >= cells[c][3] - cells[c][4]) {
            return c;
         }
      }

      return -1;
   }

   /** The character's mark on a ramp: its value and how long it lasts. */
   public static void markSlot(int slot, int value, int sprite, int time) {
      cells[slot][1] = (short)value;
      cells[slot][2] = (short)time;
   }

   /** Adds the point of kind once, to be sorted into place. */
   public static void setMarker(int kind) {
      // Adds nothing when the kind is already listed. isDirty asks for a rebuild, as the new point
      // sits at the end.
      for (int i = 0; i < count; i++) {
         if (points[i] == kind) {
            return;
         }
      }

      add(kind);
      isDirty = true;
   }

   public static void tick() {
      for (int c = 0; c < cells.length; c++) {
         if (cells[c][2] > 0) {
            // Each mark wears off by one a frame and stops at 0.
            cells[c][2]--;
         }
      }
   }

   /**
    * A marked ramp under the character lifts it as it climbs (charging) and throws it off at the
    * ramp's end (releaseQueued); rolling back off the ramp's start ends it without a throw.
    */
   public static void tickPath() {
      if (GameScreen.charging) {
         short[] cell = cells[GameScreen.slotIndex];
         // Read every frame, so a mark set anew while climbing takes effect.
         GameScreen.powerScale = cell[1];
         if (GameScreen.playerX >= cell[3]) {
            GameScreen.charging = false;
            GameScreen.releaseQueued = true;
         } else if (GameScreen.playerX < cell[3] - cell[4]) {
            GameScreen.charging = false;
         }
      } else if (GameScreen.activeSlot >= 0 && cells[GameScreen.activeSlot][2] > 0 && !GameScreen.airborne) {
         GameScreen.charging = true;
         GameScreen.slotIndex = GameScreen.activeSlot;
         GameScreen.powerScale = cells[GameScreen.activeSlot][1];
      }
   }
}
