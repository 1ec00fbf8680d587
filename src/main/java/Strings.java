import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The game's texts, read once from /t.txt: one "id<TAB>text" a line, "\n" in a text for a line
 * break. Ids from 65536 up are a second table in the same file.
 */
public final class Strings {
   private static Hashtable table;

   public static String text(int id) {
      // Loaded on first use; load is synchronized and checks again.
      if (table == null) {
         load();
      }

      String text = (String)table.get(new Integer(id));
      // An unknown id gives an empty string, never null.
      return text == null ? "" : text;
   }

   private static synchronized void load() {
      if (table != null) {
         return;
      }

      Hashtable texts = new Hashtable();
      String[] lines = lines(TextMetrics.read("/t.txt"));

      for (int i = 0; i < lines.length; i++) {
         int tab = lines[i].indexOf('\t');
         // tab > 0 requires an id before the tab; lines starting with # are comments.
         if (tab > 0 && lines[i].charAt(0) != '#') {
            StringBuffer text = new StringBuffer();
            String raw = lines[i].substring(tab + 1);
            for (int c = 0; c < raw.length(); c++) {
               // Only a backslash followed by n becomes a line break; any other backslash stays as
               // written.
               if (raw.charAt(c) == '\\' && c + 1 < raw.length() && raw.charAt(c + 1) == 'n') {
                  text.append('\n');
                  c++;
               } else {
                  text.append(raw.charAt(c));
               }
            }

            // A later line with the same id replaces the earlier one.
            texts.put(Integer.valueOf(lines[i].substring(0, tab).trim()), text.toString());
         }
      }

      table = texts;
   }

   /** The lines of a UTF-8 resource, none when it is absent. */
   public static String[] lines(byte[] data) {
      if (data == null) {
         return new String[0];
      }

      try {
         // UTF-8 where the platform supports it, else the default encoding.
         return split(new String(data, "UTF-8"), '\n');
      } catch (Exception ex) {
         return split(new String(data), '\n');
      }
   }

   /** The parts between separators; a space separator also drops empty parts. */
   public static String[] split(String text, char separator) {
      Vector parts = new Vector();
      int start = 0;

      // i runs one past the end so the last part is added: "  a  b " split at spaces gives "a" and
      // "b".
      for (int i = 0; i <= text.length(); i++) {
         if (i == text.length() || text.charAt(i) == separator) {
            String part = text.substring(start, i);
            // A "\r\n" line end loses the "\r".
            if (separator == '\n' && part.endsWith("\r")) {
               part = part.substring(0, part.length() - 1);
            }

            if (separator != ' ' || part.length() > 0) {
               parts.addElement(part);
            }

            start = i + 1;
         }
      }

      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   /** Breaks text into lines no wider than width, at spaces and at line breaks. */
   public static String[] wrap(String text, Font font, int width) {
      Vector lines = new Vector();
      String[] paragraphs = split(text, '\n');

      for (int p = 0; p < paragraphs.length; p++) {
         String rest = paragraphs[p];
         // A text ending in a line break gets no empty last line; an empty text still gives one
         // empty line.
         if (rest.length() == 0 && p == paragraphs.length - 1 && p > 0) {
            break;
         }

         do {
            int end = rest.length();
            while (end > 0 && font.substringWidth(rest, 0, end) > width) {
               int space = rest.lastIndexOf(' ', end - 1);
               // A word wider than the line is cut where it no longer fits.
               end = space > 0 ? space : end - 1;
            }

            // When not one character fits, one is still taken so the loop moves on.
            if (end <= 0 && rest.length() > 0) {
               end = 1;
            }

            lines.addElement(rest.substring(0, end));
            // trim drops the space the break was made at.
            rest = rest.substring(end).trim();
         } while (rest.length() > 0);
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}
