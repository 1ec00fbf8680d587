/**
 * The course's objects by kind, each with its type, its place across (x) and its position along
 * the track: stats (kinds 100 up) [0] type, [1] x, [2] position; items, the poles (11000 up),
 * the same; effects (14000 up) and [3] the scale; frames, the fences (16000 up), five segments of
 * [0] type, [1] x, [3] look, with the position in segment 0's [2]; bars (21000 up) [0] type,
 * [1] and [2] the ends' x, [3] position. Sparks are the character's, none on this course.
 */
public final class Entities {
   /**
    * The tables start empty, so a lookup before a course is built finds no objects. Sparks keep
    * their fixed 15 rows.
    */
   public static short[][] stats = new short[3][0];
   public static short[][] items = new short[3][0];
   public static short[][] effects = new short[4][0];
   public static short[][][] frames = new short[5][4][0];
   public static short[][] bars = new short[0][4];
   public static int[][] sparks = new int[15][3];
   public static boolean sparksActive;
}
