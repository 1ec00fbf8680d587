import java.util.Vector;

/**
 * The 21 events' courses, read from /courses.txt: each event's header into stats and its lines
 * kept for Course to build the track from.
 */
public final class LevelData {
   // Per event: 0 the finish line's position, 1 the par time in tenths, 14 the stamina the event
   // asks for (100 a full one), 25 the bits of the levels whose music may play.
   public static int[][] stats = new int[21][26];
   // Per event, the words of its header and of each of its lines.
   static String[][][] courses = new String[21][][];

   public static void load() {
      String[] lines = Strings.lines(TextMetrics.read("/courses.txt"));
      Vector course = null;
      int event = -1;

      // The loop runs one step past the last line, with words null, so that the last course is
      // stored.
      for (int i = 0; i <= lines.length; i++) {
         String[] words = i < lines.length ? Strings.split(lines[i].trim(), ' ') : null;
         if (words != null && (words.length == 0 || words[0].charAt(0) == '#')) {
            continue;
         }

         // A course is stored when the next "e" line starts or the file ends.
         if ((words == null || words[0].equals("e")) && course != null) {
            courses[event] = new String[course.size()][];
            course.copyInto(courses[event]);
         }

         if (words == null) {
            break;
         }

         if (words[0].equals("e")) {
            course = new Vector();
            event++;
            // Event 20 reports 20 * 100 / 21 = 95.
            HG.setLoaderProgress(event * 100 / 21);
         }

         // The file must start with an "e" line, or course is still null here.
         course.addElement(words);
      }
   }

   public static void loadTables() {
      for (int i = 0; i < 21; i++) {
         // The header is the course's "e" line itself, so its words 1 to 4 are read. All 21 events
         // must be present.
         String[] header = courses[i][0];
         stats[i][0] = Integer.parseInt(header[1]);
         stats[i][1] = Integer.parseInt(header[2]);
         stats[i][14] = Integer.parseInt(header[3]);
         stats[i][25] = Integer.parseInt(header[4]);
      }
   }
}
