import java.util.Vector;

/**
 * Stage 1's set-up grid: rows of equipment, the choice made in each, and what the choices do.
 * The rows and choices come from /grid.txt; applyChanges turns the chosen ones into the percents
 * the track reads and into setup, from which Navigation.refresh takes the character's look.
 */
public final class Grid {
   // cells[row]: the row's item id, how many choices it offers, the chosen index.
   public static int[][] cells = new int[1][3];
   // choices[row][i]: the id of the row's i-th choice.
   public static int[][] choices = new int[1][1];
   // The detail box slides in while locked and out while a confirm is pending.
   public static boolean confirmPending, detailLocked, detailOpen, dirty, inputLatch;
   public static int detailValue, cursorRow, scrollRow, visibleRows, rowCount;
   // Frames left of the lit arrows; moveCooldown spaces the moves.
   public static int leftArrowTimer, rightArrowTimer, moveCooldown, downArrowTimer, upArrowTimer;
   // The bars as drawn, following drag, health, speed and stamina.
   public static int dragBar, healthBar, speedBar, staminaBar;
   // The fields a choice sets, by the names in /grid.txt: five percents, then Navigation's.
   private static final String[] FIELDS = {"dragPercent", "healthPercent", "speedPercent", "staminaPercent", "weightPercent",
         "bodySprite", "footSprite", "pose", "accessorySprite", "accessoryX", "accessoryY", "accessorySwing",
         "overlaySprite", "overlayX", "overlayY", "bodyLift", "footLift", "footShift", "footSpread", "rearFootSpread", "turnShift"};
   // Before any choice: percents at 100, body 24, feet 9, no accessory and no overlay.
   private static final int[] BASE = {100, 100, 100, 100, 100, 24, 9, 0, -1, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Marks a field a choice leaves alone, so a choice can still set a field to 0.
    */
   private static final int UNSET = Integer.MIN_VALUE;
   // The set-up's value of each of FIELDS, from the chosen choices.
   public static int[] setup = new int[FIELDS.length];
   // By choice id: the event it is offered from, and its value of each of FIELDS.
   private static int[] firstEvent;
   private static int[][] effects;
   // By row of the file: the item id and the ids of its choices.
   private static int[] items;
   private static int[][] rows;
   private static int world;

   /**
    * A choice id indexes firstEvent and effects, which are sized by the file's line count, so
    * every id must be below that count. Every choice line must come after an "item" line, since it
    * is added to the current row.
    */
   private static void load() {
      String[] lines = Strings.lines(TextMetrics.read("/grid.txt"));
      Vector rowList = new Vector();
      Vector itemList = new Vector();
      firstEvent = new int[lines.length];
      effects = new int[lines.length][];
      Vector row = null;

      for (int i = 0; i < lines.length; i++) {
         String[] v = Strings.split(lines[i].trim(), ' ');
         // Lines with fewer than two words are skipped, and so are lines that start with '#'.
         if (v.length < 2 || v[0].charAt(0) == '#') {
            continue;
         }

         if (v[0].equals("item")) {
            itemList.addElement(v[1]);
            rowList.addElement(row = new Vector());
            continue;
         }

         int id = Integer.parseInt(v[0]);
         // If an id appears on two lines, the later line's values win, but the id is added to its
         // row twice.
         firstEvent[id] = Integer.parseInt(v[1]);
         int[] values = effects[id] = new int[FIELDS.length];
         for (int f = 0; f < FIELDS.length; f++) {
            values[f] = UNSET;
         }

         // Each word after the second must be name=value. A name not in FIELDS is ignored.
         for (int k = 2; k < v.length; k++) {
            int eq = v[k].indexOf('=');
            for (int f = 0; f < FIELDS.length; f++) {
               if (FIELDS[f].equals(v[k].substring(0, eq))) {
                  values[f] = Integer.parseInt(v[k].substring(eq + 1));
               }
            }
         }

         row.addElement(new Integer(id));
      }

      items = new int[itemList.size()];
      rows = new int[items.length][];
      for (int r = 0; r < items.length; r++) {
         items[r] = Integer.parseInt((String)itemList.elementAt(r));
         Vector ids = (Vector)rowList.elementAt(r);
         rows[r] = new int[ids.size()];
         for (int c = 0; c < rows[r].length; c++) {
            rows[r][c] = ((Integer)ids.elementAt(c)).intValue();
         }
      }
   }

   public static void reset() {
      cursorRow = scrollRow = 0;
      leftArrowTimer = rightArrowTimer = moveCooldown = downArrowTimer = upArrowTimer = 0;
      confirmPending = detailLocked = detailOpen = dirty = false;
      detailValue = 0;
   }

   /** Builds the grid for an event: each row with the choices offered there, the first chosen. */
   public static void build(int event, int character) {
      if (items == null) {
         load();
      }

      world = event;
      rowCount = items.length;
      visibleRows = rowCount;
      // New cells start with the chosen index at 0, so each row picks its first offered choice.
      // Every row must offer at least one choice at this event, or applyChanges fails on
      // choices[r][0].
      cells = new int[rowCount][3];
      choices = new int[rowCount][];
      for (int r = 0; r < rowCount; r++) {
         Vector offered = new Vector();
         for (int c = 0; c < rows[r].length; c++) {
            // A choice is offered from its first event onward.
            if (firstEvent[rows[r][c]] <= event) {
               offered.addElement(new Integer(rows[r][c]));
            }
         }

         cells[r][0] = items[r];
         cells[r][1] = offered.size();
         choices[r] = new int[offered.size()];
         for (int c = 0; c < choices[r].length; c++) {
            choices[r][c] = ((Integer)offered.elementAt(c)).intValue();
         }
      }

      applyChanges();
   }

   /** Shows the selected row and its choice in the labels and its description in the box. */
   public static void updateSelection() {
      int row = cursorRow + scrollRow;
      int choice = choices[row][cells[row][2]];
      StageNavigator.drawTextLine(GameScreen.leftPanel, Strings.text(200 + cells[row][0]), 0, 16777215, 0);
      StageNavigator.drawTextLine(GameScreen.rightPanel, Strings.text(220 + choice), 0, 16776960, 0);
      showDetail(GameScreen.playerSprite, cells[row][0], choice);
   }

   /** Sums the chosen choices into setup and GameScreen's percents. */
   public static void applyChanges() {
      dirty = false;
      for (int f = 0; f < FIELDS.length; f++) {
         setup[f] = BASE[f];
      }

      for (int r = 0; r < rowCount; r++) {
         int[] values = effects[choices[r][cells[r][2]]];
         for (int f = 0; f < FIELDS.length; f++) {
            if (values[f] != UNSET) {
               // The five percents add to the base, so 100 with +10 and -5 gives 105. Other fields
               // take the value of the last row that sets them.
               setup[f] = f < 5 ? setup[f] + values[f] : values[f];
            }
         }
      }

      GameScreen.dragPercent = setup[0];
      GameScreen.healthPercent = setup[1];
      GameScreen.speedPercent = setup[2];
      GameScreen.staminaPercent = setup[3];
      GameScreen.weightPercent = setup[4];
   }

   /** In the career, tells of choices first offered at this event; true when there are some. */
   public static boolean announceNewChoices() {
      StringBuffer names = new StringBuffer();
      for (int r = 0; r < rowCount; r++) {
         for (int c = 0; c < choices[r].length; c++) {
            // At world 0 nothing counts as new.
            if (world > 0 && firstEvent[choices[r][c]] == world) {
               names.append(names.length() > 0 ? ", " : " ").append(Strings.text(220 + choices[r][c]));
            }
         }
      }

      if (names.length() == 0) {
         return false;
      }

      StageNavigator.drawScrollingText(GameScreen.playerSprite, Strings.text(215) + names, -1, true);
      return true;
   }

   /** Puts a choice's name and description in the box. */
   public static void showDetail(Canvas2 box, int item, int choice) {
      StageNavigator.drawScrollingText(box, Strings.text(200 + item) + ": " + Strings.text(220 + choice) + "\n" + Strings.text(300 + choice), -1, true);
   }

   /** The bars move a third of the way to the set-up's values each frame. */
   public static void tick() {
      dragBar = toward(dragBar, GameScreen.dragPercent);
      healthBar = toward(healthBar, GameScreen.healthPercent);
      speedBar = toward(speedBar, GameScreen.speedPercent);
      // Stamina is drawn as a percent of what the event asks for: 80 gives 80 when 100 is asked,
      // and 160 when 50 is asked. The asked value must not be 0.
      staminaBar = toward(staminaBar, GameScreen.staminaPercent * 100 / LevelData.stats[world][14]);
   }

   private static int toward(int value, int target) {
      // Going from 0 to 100 gives 33, 55, 70, 80, 86, 90, 93, 95, 96, 97, 98. Once the gap is
      // under 3 the step is 0, so the value snaps to the target.
      int step = (target - value) / 3;
      return step != 0 ? value + step : target;
   }

   /** Slides the box in while locked, out while a confirm is pending; out, it closes. */
   public static void tickDetail() {
      if (detailLocked) {
         // Each frame adds half the gap plus 10, so from 0 the box reaches 1000 in six frames:
         // 510, 765, 892, 956, 988, then past 1000.
         if ((detailValue += (1000 - detailValue) / 2 + 10) >= 1000) {
            detailValue = 1000;
            detailLocked = false;
         }
      } else if (confirmPending && (detailValue -= detailValue / 2 + 10) <= 0) {
         detailValue = 0;
         confirmPending = false;
         detailOpen = false;
      }
   }
}
