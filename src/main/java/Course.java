import java.util.Vector;

/**
 * Builds an event's course from its lines in LevelData: the ground into Terrain, the objects into
 * Entities with a point each in TrackLayout, and the jump ramps into TrackLayout's cells.
 */
public final class Course {
   // The most a ride's score can come to.
   static int best;
   /**
    * TrackLayout gets each object as its kind's base plus its index in that kind's table, so the
    * third pole is 11002.
    */
   private static final int[] KIND_BASES = new int[]{100, 11000, 14000, 16000, 21000};

   public static void setBest(int score) {
      best = score;
   }

   public static void setWorld(int world) {
      String[][] course = LevelData.courses[world];
      Vector[] found = new Vector[]{new Vector(), new Vector(), new Vector(), new Vector(), new Vector()};
      Vector jumps = new Vector();

      // The course's first line is not read here.
      for (int i = 1; i < course.length; i++) {
         char what = course[i][0].charAt(0);
         int[] v = new int[course[i].length - 1];
         for (int k = 0; k < v.length; k++) {
            v[k] = Integer.parseInt(course[i][k + 1]);
         }

         if (what == 'h') {
            // The 'h' line makes the layers, so it must come before 'c', 'w' and 'm'. Their length
            // is the last position given plus one.
            Terrain.layers = new short[3][v[v.length - 2] + 1];
            fill(Terrain.layers[0], v, 0, 5);
         } else if (what == 'c') {
            fill(Terrain.layers[1], v, 4096, 0);
         } else if (what == 'w') {
            fill(Terrain.layers[2], v, 0, 0);
         } else if (what == 'm') {
            mark(v);
         } else if (what == 'j') {
            jumps.addElement(v);
         } else if (what == 'r') {
            // The values are from, to, step, type and x: 0, 100, 30 places objects at 0, 30, 60
            // and 90.
            for (int p = v[0]; p < v[1]; p += v[2]) {
               add(found, new int[]{p, v[3], v[4]});
            }
         } else if (what == 'o') {
            add(found, v);
         }
      }

      int[] counts = new int[5];
      for (int t = 0; t < 5; t++) {
         counts[t] = found[t].size();
      }

      Entities.stats = new short[3][counts[0]];
      Entities.items = new short[3][counts[1]];
      Entities.effects = new short[4][counts[2]];
      Entities.frames = new short[5][4][counts[3]];
      Entities.bars = new short[counts[4]][4];

      for (int t = 0; t < 5; t++) {
         for (int i = 0; i < counts[t]; i++) {
            int[] v = (int[])found[t].elementAt(i);
            short[][] table = t == 0 ? Entities.stats : t == 1 ? Entities.items : Entities.effects;
            if (t == 3) {
               // A fence's segments are type and x pairs; its position goes with segment 0.
               for (int s = 0; s < 5 && 2 + 2 * s < v.length; s++) {
                  Entities.frames[s][0][i] = (short)v[1 + 2 * s];
                  Entities.frames[s][1][i] = (short)v[2 + 2 * s];
               }

               Entities.frames[0][2][i] = (short)v[0];
            } else if (t == 4) {
               Entities.bars[i] = new short[]{(short)v[1], (short)v[2], (short)v[3], (short)v[0]};
            } else {
               table[0][i] = (short)v[1];
               table[1][i] = (short)v[2];
               table[2][i] = (short)v[0];
               if (t == 2 && v.length > 3) {
                  table[3][i] = (short)v[3];
               }
            }

            TrackLayout.add(KIND_BASES[t] + i);
         }
      }

      TrackLayout.cells = new short[jumps.size()][5];
      for (int i = 0; i < jumps.size(); i++) {
         int[] v = (int[])jumps.elementAt(i);
         TrackLayout.cells[i][3] = (short)v[0];
         TrackLayout.cells[i][4] = (short)v[1];
      }
   }

   // Position and value pairs, straight between them.
   private static void fill(short[] layer, int[] v, int add, int shift) {
      for (int i = 2; i + 1 < v.length; i += 2) {
         for (int p = v[i - 2]; p <= v[i]; p++) {
            // This takes the straight-line value between two pairs, adds add, and shifts the sum.
            // Values 10 and 20 at positions 0 and 10 give 15 at 5, stored in the ground as 15 << 5
            // = 480.
            layer[p] = (short)(v[i - 1] + (v[i + 1] - v[i - 1]) * (p - v[i - 2]) / (v[i] - v[i - 2]) + add << shift);
         }
      }
   }

   // from, to, what and a period: a checker (3) takes pattern 1 and 2 by turns, the others mark
   // every other period.
   private static void mark(int[] v) {
      for (int p = v[0]; p < v[1]; p++) {
         // With no period the phase stays 0, so a checker is pattern 1 throughout.
         int phase = v.length > 3 ? (p - v[0]) / v[3] % 2 : 0;
         int bits = v[2] == 3 ? 1 + phase : phase == 0 ? v[2] : 0;
         // Pattern bits 1 and 2 set 0x2000 and 0x4000 in layer 1; bits 4 and 8 set 0x4000 and
         // 0x2000 in layer 2.
         Terrain.layers[1][p] |= (bits & 1) * 0x2000 | (bits & 2) * 0x2000;
         Terrain.layers[2][p] |= (bits & 4) * 0x1000 | (bits & 8) * 0x400;
      }
   }

   // An object: position, type, x and the rest; each x is taken from the centre at its position.
   private static void add(Vector[] found, int[] v) {
      int type = v[1];
      // Types under 100 are stats, up to 299 poles, the 300s fences, the 400s bars, and 500 and up
      // effects.
      int table = type < 100 ? 0 : type < 300 ? 1 : type < 400 ? 3 : type < 500 ? 4 : 2;
      for (int k = 2; k < v.length; k++) {
         // Even indices are x values, and so is every value of a bar after its type, so both ends
         // of a bar move. v is changed in place.
         if (k % 2 == 0 || table == 4) {
            v[k] += Terrain.offsetOf(v[0]);
         }
      }

      found[table].addElement(v);
   }
}
