/**
 * The ride's rules on the track around GameScreen's update: the variant of play and the mode of
 * the ride, the event's settings and the track's queries (the floor, its slope, a crest's kick,
 * a hit). Modes: 0 loaded; 2 the question whether to ride against the recorded run; 10 the power
 * meter swings until select starts; 11 the start's first frames; 20 the ride; 26 its end; 30 to
 * 32 the score table slides in, waits and slides out; 40 to 42 the same without the table, for a
 * ride given up. Then the game goes on as the variant says.
 */
public final class GameMode {
   // 0 to 1000 as the bottom panel and the score table slide in.
   public static int panelSlide;
   private static int variant;
   private static int mode;
   // Frames since the ride ended (mode 26).
   private static int ended;
   // The way up to which hitsObject has looked for objects.
   private static int checkedTo;
   // The ride's jumps, in tenths of their length.
   static int jumpPoints;

   public static void setVariant(int value) {
      variant = value;
   }

   /** 1 the career, 2 a single event, 3 the time trial. */
   public static int variant() {
      return variant;
   }

   public static int mode() {
      return mode;
   }

   public static void setMode(int value) {
      mode = value;
      // The end wait counts from entering the mode.
      ended = 0;
   }

   public static void initMode() {
      mode = panelSlide = 0;
   }

   /**
    * The ride's result into the score table's row for the try (difficulty 1 to 3): its score, the
    * percent of the course ridden and, for a finished ride, its time. A ride given up has none.
    */
   public static void recordResult(int difficulty) {
      if (GameScreen.quit) {
         return;
      }

      int row = difficulty - 1;
      // Percent of the course ridden: 2400 of 3000 gives 80.
      int percent = GameScreen.goalReached ? 100 : GameScreen.distanceDone * 100 / GameScreen.distanceTotal;
      // 30 points a percent, so 3000 for the whole course, plus the jumps.
      int score = percent * 30 + jumpPoints;
      if (GameScreen.goalReached) {
         // The par-time bonus: a par of 600 done in 599 adds 3000. The +1 keeps a time of 0 from
         // dividing by zero.
         score += LevelData.stats[GameScreen.worldIndex][1] * 3000 / (GameScreen.lastTime + 1);
      }

      // The score never passes Course.best.
      GameScreen.rideScore = score < Course.best ? score : Course.best;
      GameScreen.rankScores[row] = GameScreen.rideScore;
      GameScreen.rankPercents[row] = percent;
      GameScreen.rankTimes[row] = GameScreen.goalReached ? GameScreen.lastTime : 0;
   }

   /**
    * Select on the track: starts the ride at the meter's swing; in the ride treats a failing leg
    * (faster when pressed again) or else jumps; hurries the score table, or goes on from it.
    */
   public static void select() {
      if (mode == 10) {
         // The swing's triangle: 5 at its middle, 0 at either end.
         int power = 5 - Math.abs(GameScreen.tick - 5);
         GameScreen.speed = power * 12;
         GameScreen.startSpeedCap = 100 + power * 6;
         GameScreen.resetTimer = 50;
         GameScreen.progress = 2;
         mode = 11;
      } else if (mode == 11 || mode == 20) {
         // The order matters. A press while recovering bursts, a press on landing starts the
         // recovery, and only otherwise can the jump go, when its item shows 0.
         if (GameScreen.recovering) {
            GameScreen.boostBurst = true;
         } else if (GameScreen.landed) {
            GameScreen.recovering = true;
         } else if (GameScreen.menuItems[GameScreen.selectedSlot][1] == 0) {
            GameScreen.jumpPressed = true;
         }
      } else if (mode == 30 || mode == 40) {
         // Skips the slide; tickTimer then moves on to the wait.
         panelSlide = 1000;
      } else if (mode == 31 || mode == 41) {
         confirmMenu();
      }
   }

   /** Closes the tutorial's text, answers the question (the marker is chosen before) or goes on from the table. */
   public static void confirmMenu() {
      if (Tutorial.shown) {
         Tutorial.shown = false;
      } else if (mode == 2) {
         mode = 10;
      } else if (mode == 31 || mode == 41) {
         // 31 to 32 and 41 to 42 start the slide out.
         mode++;
      }
   }

   /** From the table: the same event again, as its next try in the career, up to the third. */
   public static void rideAgain() {
      // The third try has no next one.
      if (GameScreen.selectedDifficulty < 3) {
         keep();
         if (variant == 1) {
            SlotData.difficulty = GameScreen.selectedDifficulty + 1;
            SlotData.stage = 0;
            SlotData.confirm();
         }

         HG.beginScroll(0, 8193);
      }
   }

   /** The way done, and the finish once the character is past its line. */
   public static void tickLap() {
      // setLevel makes checkpointDistance equal checkpointX, so this is playerX, clamped to 0 to
      // distanceTotal.
      int done = GameScreen.checkpointDistance - (GameScreen.checkpointX - GameScreen.playerX);
      GameScreen.distanceDone = done < 0 ? 0 : done > GameScreen.distanceTotal ? GameScreen.distanceTotal : done;
      // A ride ended before the line that coasts over it still gets its time.
      if (GameScreen.lastTime == 0 && GameScreen.playerX > GameScreen.checkpointX) {
         GameScreen.finished = true;
         GameScreen.lastTime = GameScreen.progress;
      }
   }

   /** The modes that follow by time, the meter's swing and the slide of the panel and table. */
   public static void tickTimer() {
      if (mode == 0) {
         // The time trial's run is kept under 3 plus the event; the other variants look up by
         // difficulty and variant.
         boolean recorded = variant == 3 ? Replay.hasRecord(3 + GameScreen.worldIndex, 3) : Replay.hasRecord(GameScreen.selectedDifficulty - 2, variant);
         if (recorded) {
            StageNavigator.drawScrollingText(GameScreen.playerSprite, Strings.text(175), -1, true);
         } else if (!Tutorial.isDone()) {
            // Until the tutorial is finished, the meter's use is told; select closes it first.
            StageNavigator.drawScrollingText(GameScreen.playerSprite, Strings.text(179), -1, true);
            Tutorial.shown = true;
         }

         mode = recorded ? 2 : 10;
      }

      if (mode == 10) {
         GameScreen.tick = (GameScreen.tick + 1) % 11;
      }

      // The table text waits 11 frames after the end: 178 for a ride given up, 176 with tries
      // left, 177 after the third.
      if (mode == 26 && ++ended > 10) {
         int text = GameScreen.quit ? 178 : GameScreen.selectedDifficulty < 3 ? 176 : 177;
         StageNavigator.drawScrollingText(GameScreen.playerSprite, Strings.text(text), -1, true);
         mode = GameScreen.quit ? 40 : 30;
      }

      // The panel stays in for the question, the tutorial's text, and the table's slide-in and
      // wait.
      int target = mode == 2 || Tutorial.shown || mode == 30 || mode == 31 || mode == 40 || mode == 41 ? 1000 : 0;
      // The panel eases by a share of what is left, rangeTable[2] over [3]; with a quarter, 0 to
      // 1000 moves 250 first. It moves at least 5 a frame so it arrives, is clamped so it never
      // passes, and stays put at the target.
      int step = (target - panelSlide) * HudRenderer.rangeTable[2] / HudRenderer.rangeTable[3];
      if (Math.abs(step) < 5) {
         step = target > panelSlide ? 5 : -5;
      }

      panelSlide = step > 0 ? Math.min(panelSlide + step, target) : Math.max(panelSlide + step, target);
      // The table is fully in, so wait for select.
      if ((mode == 30 || mode == 40) && panelSlide == 1000) {
         mode++;
      }

      // Fully out, so leave the track.
      if ((mode == 32 || mode == 42) && panelSlide == 0) {
         goOn();
      }
   }

   /**
    * After the table: the result kept; the career goes on to its evaluation (stage 2), or back to
    * the selection after a ride given up; the other variants go back to the selection.
    */
   private static void goOn() {
      keep();
      if (variant == 1) {
         SlotData.stage = GameScreen.quit ? 3 : 2;
         SlotData.confirm();
         HG.beginScroll(0, GameScreen.quit ? 8196 : 8195);
      } else {
         HG.beginScroll(0, 8196);
      }
   }

   /**
    * The result of a ride not given up into the event's best (Progress); a finished time trial
    * faster than the kept one becomes the event's recorded run.
    */
   private static void keep() {
      int row = GameScreen.selectedDifficulty - 1;
      if (!GameScreen.quit) {
         Progress.setResult(GameScreen.worldIndex, GameScreen.rankScores[row], GameScreen.rankPercents[row], GameScreen.rankTimes[row]);
      }

      // Slot 3 plus the event holds its recorded run. Slot 0, the ride just done, is kept there
      // when no run is recorded or its pathMeta[0][0] is lower.
      int best = 3 + GameScreen.worldIndex;
      if (variant == 3 && GameScreen.goalReached && (!Replay.hasRecord(best, 3) || Replay.pathMeta[0][0] < Replay.pathMeta[best][0])) {
         Replay.keep(0, best);
      }
   }

   /**
    * The effects of the ride by the frame: the number over the character after a jump, the
    * shake, and a crash's fall.
    */
   public static void tickWorld() {
      if (GameScreen.popupTimer > 0) {
         GameScreen.popupTimer--;
         GameScreen.popupRise += 300;
      }

      GameScreen.shakeEnabled = GameScreen.shakeAmount > 0;
      // A crash's fall grows one step a frame, up to 8.
      if (GameScreen.crashing && GameScreen.knockbackLevel < 8) {
         GameScreen.knockbackLevel++;
      }
   }

   /** A landing: the jump's length shows over the character and counts, and the jump is ready. */
   public static void setJump(int length) {
      // A length of 1234 counts 123 and shows 23.
      GameScreen.popupValue = length / 10 % 100;
      GameScreen.popupTimer = 12;
      GameScreen.popupRise = 0;
      jumpPoints += length / 10;
      // The jump is ready again.
      GameScreen.menuItems[GameScreen.selectedSlot][1] = 0;
   }

   /** Whether the character, on the ground, has hit an object on the way since the last look. */
   public static boolean hitsObject(int x) {
      // Only objects past the last look and up to x count, within 24 across of cameraX and less
      // than 100 above the ground there. A crash ends the search.
      for (int i = 0; i < Entities.stats[0].length && !GameScreen.crashing; i++) {
         int at = Entities.stats[2][i];
         if (at > checkedTo && at <= x && Math.abs(Entities.stats[1][i] - GameScreen.cameraX) < 24 && GameScreen.cameraY - floorAt(at) < 100) {
            GameScreen.shakeAmount = 2;
            GameScreen.shakeTimer = 10;
            Vibrator.vibrate(400);
            // checkedTo is not moved on a hit, so the next look covers the same way again.
            return true;
         }
      }

      checkedTo = x;
      // With no hit, a crash under way still counts.
      return GameScreen.crashing;
   }

   /** The ground's height under x. */
   public static int floorAt(int x) {
      return Terrain.heightAt(x);
   }

   /** The ground's rise over length ahead of x. */
   public static int sample(int x, int length) {
      return floorAt(x + length) - floorAt(x);
   }

   /**
    * A crest's kick: when the ground falls away under the character faster than it would fall,
    * the rise it came up with throws it; 0 otherwise.
    */
   public static int crestKick() {
      // The way looked at grows with speed: speed 150 looks 11 each side.
      int way = GameScreen.speed / 15 + 1;
      int rise = floorAt(GameScreen.playerX) - floorAt(GameScreen.playerX - way);
      int fall = floorAt(GameScreen.playerX) - floorAt(GameScreen.playerX + way);
      // The shift binds before the comparison. With gravity 6 the threshold is 24, so a rise of 20
      // and a fall of 10 kick 40.
      return rise > 0 && rise + fall > GameScreen.gravity << 2 ? rise << 1 : 0;
   }

   /**
    * The event's settings: its finish line, its par time (parTime), the character's speed and
    * stamina against it.
    */
   public static void setLevel(int world) {
      int[] stats = LevelData.stats[world];
      GameScreen.checkpointX = GameScreen.distanceTotal = GameScreen.checkpointDistance = stats[0];
      GameScreen.finishX = stats[0] + 400;
      GameScreen.distanceDone = 0;
      GameScreen.parTime = stats[1];
      // speedPercent 80 gives 240.
      GameScreen.topSpeed = 300 * GameScreen.speedPercent / 100;
      GameScreen.maxPower = 9;
      GameScreen.slowFactor = 900;
      GameScreen.boostThreshold = 30;
      GameScreen.baseSpeedCap = 100;
      GameScreen.startSpeedCap = 100;
      GameScreen.baseTilt = 36;
      GameScreen.gravity = 6;
      GameScreen.brakeRate = 10;
      GameScreen.fuelRate = 500;
      GameScreen.deathLimit = 299;
      // Stamina against the event's stats[14], capped: 50 against 40 gives 125000, kept to 100000.
      GameScreen.fuelLeft = 100000 * GameScreen.staminaPercent / stats[14];
      if (GameScreen.fuelLeft > 100000) {
         GameScreen.fuelLeft = 100000;
      }
   }

   /** The character at the start, standing, with its jump ready and nothing under way. */
   public static void prepare() {
      GameScreen.playerX = GameScreen.cameraX = GameScreen.cameraY = GameScreen.verticalVelocity = GameScreen.speed = 0;
      GameScreen.steerState = GameScreen.pushCount = GameScreen.pushDirection = GameScreen.progress = GameScreen.startCount = 0;
      GameScreen.frameCounter = GameScreen.pathIndex = GameScreen.slotIndex = GameScreen.frameSlot = GameScreen.tick = 0;
      GameScreen.activeSlot = -1;
      GameScreen.airborne = GameScreen.bouncing = GameScreen.charging = GameScreen.releaseQueued = GameScreen.cruising = false;
      GameScreen.passedCheckpoint = GameScreen.crashing = GameScreen.landed = GameScreen.recovering = GameScreen.boostBurst = false;
      GameScreen.finished = GameScreen.goalReached = GameScreen.quit = GameScreen.jumpPressed = GameScreen.jumpRising = false;
      GameScreen.rammed = GameScreen.rammedHard = GameScreen.warned = GameScreen.menuLocked = false;
      GameScreen.steerReleased = true;
      GameScreen.pathRows = new int[5];
      // One item, the jump (icon 1): 0 ready, -1 used until the landing.
      GameScreen.menuItems = new int[][]{{1, 0, 0, 0, 0, 0}};
      GameScreen.selectedSlot = 0;
      GameScreen.highlightEnd = 1;
      GameScreen.leftFill = GameScreen.rightFill = GameScreen.gaugeSide = GameScreen.deathCount = GameScreen.blinkTimer = 0;
      GameScreen.leftGauge = 100000 + Rng.next(100000);
      GameScreen.rightGauge = 100000 + Rng.next(100000);
      GameScreen.shakeAmount = GameScreen.shakeTimer = GameScreen.flashTimer = GameScreen.hitTimer = GameScreen.resetTimer = 0;
      GameScreen.popupTimer = GameScreen.knockbackLevel = GameScreen.ghostPosition = 0;
      GameScreen.shakeRange = 4;
      // The object search starts from the track's start again.
      checkedTo = 0;
      panelSlide = 0;
   }

   public static void resetScore() {
      jumpPoints = 0;
      GameScreen.lastTime = 0;
   }
}
