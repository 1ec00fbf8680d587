/**
 * The ride's rules on the track around GameScreen's update: the variant of play, the mode of the
 * ride (0 loaded, 10 the power meter swings, 11 the start, 20 the ride, 26 its end), the event's
 * settings and the track's queries (the floor, its slope, a crest's kick, a hit).
 */
public final class GameMode {
   // 0 to 1000 as the bottom panel and the score table slide in.
   public static int state;
   private static int variant;
   private static int mode;
   // The way up to which spawnCheck has looked for objects.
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
   }

   public static void initMode() {
      mode = 0;
   }

   public static void resetTo(int difficulty) {
   }

   /** Select on the track: starts the ride at the meter's swing, or jumps. */
   public static void showMenu() {
      if (mode == 10) {
         // The swing's triangle: 5 at its middle, 0 at either end.
         int power = 5 - Math.abs(GameScreen.tick - 5);
         GameScreen.speed = power * 12;
         GameScreen.speedCapB = 100 + power * 6;
         GameScreen.resetTimer = 50;
         GameScreen.progress = 2;
         mode = 11;
      } else if ((mode == 11 || mode == 20) && GameScreen.menuItems[GameScreen.highlightStart][1] == 0) {
         GameScreen.jumpPressed = true;
      }
   }

   public static void confirmMenu() {
   }

   public static void goBack() {
   }

   /** The way done, and the finish once the character is past its line. */
   public static void tickLap() {
      int done = GameScreen.checkpointDistance - (GameScreen.checkpointX - GameScreen.playerX);
      GameScreen.distanceDone = done < 0 ? 0 : done > GameScreen.distanceTotal ? GameScreen.distanceTotal : done;
      if (!GameScreen.finished && GameScreen.playerX > GameScreen.checkpointX) {
         GameScreen.finished = true;
         GameScreen.lastTime = GameScreen.progress;
      }
   }

   public static void tickTimer() {
      if (mode == 0) {
         mode = 10;
      }

      if (mode == 10) {
         GameScreen.tick = (GameScreen.tick + 1) % 11;
      }
   }

   /** The number over the character after a jump rises and fades. */
   public static void tickWorld() {
      if (GameScreen.popupTimer > 0) {
         GameScreen.popupTimer--;
         GameScreen.popupRise += 300;
      }

      GameScreen.shakeEnabled = GameScreen.shakeAmount > 0;
   }

   /** A landing: the jump's length shows over the character and counts, and the jump is ready. */
   public static void setJump(int length) {
      GameScreen.popupValue = length / 10 % 100;
      GameScreen.popupTimer = 12;
      GameScreen.popupRise = 0;
      jumpPoints += length / 10;
      GameScreen.menuItems[GameScreen.highlightStart][1] = 0;
   }

   /** Whether the character, on the ground, has hit an object on the way since the last look. */
   public static boolean spawnCheck(int x) {
      for (int i = 0; i < Entities.stats[0].length && !GameScreen.crashing; i++) {
         int at = Entities.stats[2][i];
         if (at > checkedTo && at <= x && Math.abs(Entities.stats[1][i] - GameScreen.cameraX) < 24 && GameScreen.cameraY - floorAt(at) < 100) {
            GameScreen.shakeAmount = 2;
            GameScreen.shakeTimer = 10;
            return true;
         }
      }

      checkedTo = x;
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

   /** The height of the ground under x, as the drawing lifts the character and the marker by. */
   public static int toWorldX(int x) {
      return floorAt(x);
   }

   /**
    * A crest's kick: when the ground falls away under the character faster than it would fall,
    * the rise it came up with throws it; 0 otherwise.
    */
   public static int collectFuel() {
      int way = GameScreen.speed / 15 + 1;
      int rise = floorAt(GameScreen.playerX) - floorAt(GameScreen.playerX - way);
      int fall = floorAt(GameScreen.playerX) - floorAt(GameScreen.playerX + way);
      return rise > 0 && rise + fall > GameScreen.gravity << 2 ? rise << 1 : 0;
   }

   /** The event's settings: its finish line, the character's speed and stamina against it. */
   public static void setLevel(int world) {
      int[] stats = LevelData.stats[world];
      GameScreen.checkpointX = GameScreen.distanceTotal = GameScreen.checkpointDistance = stats[0];
      GameScreen.finishX = stats[0] + 400;
      GameScreen.distanceDone = 0;
      GameScreen.topSpeed = 300 * GameScreen.speedPercent / 100;
      GameScreen.maxPower = 9;
      GameScreen.slowFactor = 900;
      GameScreen.boostThreshold = 30;
      GameScreen.speedCapA = 100;
      GameScreen.speedCapB = 100;
      GameScreen.baseTilt = 36;
      GameScreen.gravity = 6;
      GameScreen.brakeRate = 10;
      GameScreen.fuelRate = 500;
      GameScreen.deathLimit = 300;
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
      GameScreen.steering = true;
      GameScreen.pathRows = new int[5];
      // One item, the jump (icon 1): 0 ready, -1 used until the landing.
      GameScreen.menuItems = new int[][]{{1, 0, 0, 0, 0, 0}};
      GameScreen.highlightStart = 0;
      GameScreen.highlightEnd = 1;
      GameScreen.leftFill = GameScreen.rightFill = GameScreen.gaugeSide = GameScreen.deathCount = GameScreen.blinkTimer = 0;
      GameScreen.leftGauge = 100000 + Rng.next(100000);
      GameScreen.rightGauge = 100000 + Rng.next(100000);
      GameScreen.shakeAmount = GameScreen.shakeTimer = GameScreen.flashTimer = GameScreen.hitTimer = GameScreen.resetTimer = 0;
      GameScreen.popupTimer = GameScreen.knockbackLevel = GameScreen.segmentEnd = 0;
      GameScreen.shakeRange = 4;
      checkedTo = 0;
      state = 0;
   }

   public static void resetScore() {
      jumpPoints = 0;
      GameScreen.lastTime = 0;
   }
}
