/**
 * The course's ground, one entry a unit of the way: layer 0 the height (0-1023) shifted up by 5,
 * so that its top bits are the colour blend; layer 1 the centre across (plus 4096) with the
 * stripe bits 0x2000 and 0x4000; layer 2 the width with the marks 0x2000 (centre line) and 0x4000
 * (the whole strip).
 */
public final class Terrain {
   /**
    * One entry a layer until the course is set.
    */
   public static short[][] layers = new short[3][1];

   // Positions past either end read the end.
   private static int at(int position) {
      // On an empty course every position reads entry 0.
      return position < 0 ? 0 : position >= layers[0].length ? layers[0].length - 1 : position;
   }

   public static int heightAt(int position) {
      return layers[0][at(position)] >> 5;
   }

   public static int offsetOf(int position) {
      // The low 13 bits minus 4096: a stored 0x2000 | 4196 gives 100.
      return (layers[1][at(position)] & 0x1fff) - 4096;
   }

   public static int sizeOf(int position) {
      // The mark bits 0x2000 and 0x4000 are masked off.
      return layers[2][at(position)] & 0x1fff;
   }
}
