/*
 * Runs every stage of the game from one static hub. `update` advances the stage that `HG.getStage`
 * reports by one frame, `paint` draws that stage, and `handleKey`, the pointer methods and
 * `handleCommand` turn keys, taps and menu commands into changes of shared state. Stage 0 is the
 * ride: its physics reads and writes the many public fields below, which renderers such as
 * `HudRenderer` also read. Stages 1 to 5 mostly forward timers, ticks and keys to `Grid`,
 * `Thresholds`, `StageNavigator`, `Race` and `Credits`. `enterState` switches layers, sprite items
 * and sound cues on for a screen, and `loadState` builds that stage's panels and starting values.
 * The private draw methods paint the loading bar and the checkerboard fade used by the transition
 * and loading screens.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    public static int auxCounter;
    /**
     * Distance along the track in whole units. `update` moves it forward from `speed` through
     * `moveRemainder`, and compares it with `checkpointX` and `finishX` to wind the ride down.
     */
    public static int playerX;
    /**
     * Lateral position. Each push frame moves it by twice the push force, and `update` then clamps
     * it inside the terrain width found at `playerX`.
     */
    public static int cameraX;
    /**
     * Fractional part of forward travel. Each frame `update` adds 2 * speed here, moves `playerX`
     * by the whole multiples of 30, and keeps the rest for the next frame.
     */
    private static int moveRemainder;
    /**
     * Vertical position of the rider. It is set from `GameMode.floorAt` plus `offsetY` when
     * charging or launching, from the floor minus `bounceOffset` while bouncing, and is lowered by
     * twice `verticalVelocity` in each airborne frame.
     */
    public static int cameraY = 0;
    /**
     * Negative while rising. Each airborne frame subtracts twice this from `cameraY` and then adds
     * twice `gravity` to it, so the sign flips at the top of the arc.
     */
    public static int verticalVelocity = 0;
    public static int gravity = 0;
    public static int ghostHeight;
    public static int ghostPosition;
    public static int ghostAcross;
    public static int checkpointX;
    public static int finishX;
    public static int levelWidth;
    public static int hudAnchor;
    public static int viewHeight;
    /**
     * Steering pose from 0 to 4. Key 3 walks it toward 2 and key 4 toward 4, and while steering is
     * released `update` eases it one step per frame back to 0.
     */
    public static int steerState = 0;
    public static int exitPhase = 0;
    public static int slotIndex = 0;
    /**
     * Charge strength. While charging, `speed` loses powerScale / 10 each frame, and a release
     * with forward speed launches with -powerScale * speed / 100.
     */
    public static int powerScale = 0;
    /**
     * How far the rider is through the charge cell, clamped to 0..100. `offsetY` is 200 times this
     * over 100.
     */
    private static int loadPercent = 0;
    /**
     * Height added to the floor for `cameraY`. It is 200 at a jump or launch, follows
     * `loadPercent` while charging, and is halved by a release made without forward speed.
     */
    private static int offsetY = 0;
    /**
     * Forward speed. `playerX` advances by 2 * speed / 30 per frame, and a negative value is cut
     * to 70% each frame.
     */
    public static int speed;
    /**
     * Track sample under the rider, taken at the start of each riding frame before `playerX`
     * moves. It feeds the slope push `tiltPush`.
     */
    private static int lastDistance;
    /**
     * Percent of `speed` removed in each braking frame. Any value above 100 gives one harsh
     * braking frame and is then set to 10.
     */
    public static int brakeRate = 0;
    public static int flashTimer;
    public static int hitTimer;
    /**
     * Frames counted after finishing, up to 20. Cue 26 plays on the 5th, and the result is
     * recorded on the 20th.
     */
    public static int startCount = 0;
    /**
     * `playerX` at take-off. On landing, `playerX - jumpStartX` is passed to `GameMode.setJump` as
     * the distance flown.
     */
    private static int jumpStartX;
    /**
     * Track slot found near the rider, or -1 for none. While it is 0 or more, `update` marks it
     * each frame with a value that grows with speed.
     */
    public static int activeSlot = -1;
    /**
     * Wheel rotation. It is kept below 200 by a modulo and floored at 0, because negative speed
     * can drive the modulo result below zero.
     */
    public static int wheelAngle = 0;
    /**
     * Ring of track samples ahead of the rider, written at index `frameSlot`. `frameSlot` cycles 0
     * to 4, so the array needs at least five entries.
     */
    public static int[] pathRows;
    public static int frameSlot = 0;
    /**
     * Index into `TrackLayout.points`. `paint` advances it to the last point before the far edge
     * of the view, and reverse riding moves it back.
     */
    public static int pathIndex = 0;
    /**
     * Copied from `hitMax` when a braking frame at over 90% of `topSpeed` starts a 4-frame hit
     * flash.
     */
    public static int hitMask = 0;
    public static int hitMax = 0;
    public static boolean airborne = false;
    public static boolean bouncing = false;
    public static boolean braking = false;
    public static boolean peakReached = false;
    public static boolean charging = false;
    public static boolean releaseQueued = false;
    public static boolean cruising = false;
    public static boolean passedCheckpoint = false;
    public static boolean crashing = false;
    public static boolean brakeSound = false;
    public static boolean landed = false;
    public static boolean recovering = false;
    public static boolean boostBurst = false;
    public static boolean finished = false;
    public static boolean goalReached = false;
    public static boolean quit = false;
    public static boolean jumpPressed = false;
    public static boolean jumpRising = false;
    public static boolean slipping = false;
    public static boolean hitWall = false;
    public static boolean rammed = false;
    public static boolean rammedHard = false;
    public static boolean warned = false;
    public static boolean lockedOut = false;
    public static int bonusA;
    public static int bonusB;
    public static int bonusC;
    public static int bonusD;
    public static int bonusE;
    public static int bonusF;
    public static int bonusG;
    public static int bonusH;
    public static boolean steerReleased = false;
    public static boolean menuLocked = false;
    /**
     * Velocity of the landing bounce. It starts at half the landing `verticalVelocity`, is halved
     * while above 2, and then turns downward and grows by half each frame.
     */
    private static int bounceVelocity = 0;
    /**
     * Height the bounce lifts the rider above the floor. The bounce ends when this drops below 0.
     */
    private static int bounceOffset = 0;
    /**
     * Frame count of the ride. The first ten frames are the start phase, and it advances only
     * while `GameMode.mode()` is below 26.
     */
    public static int progress = 0;
    public static int unusedM = 0;
    public static int unusedN = 0;
    public static int unusedO = 0;
    public static int parTime;
    public static int lastTime;
    public static int selectedMode;
    public static int rideScore;
    /**
     * Three entries each, created in `enterState(0)` and zeroed by `loadState(0)` when the
     * difficulty is 1.
     */
    public static int[] rankTimes;
    public static int[] rankScores;
    public static int[] rankPercents;
    public static int startingLives = 80;
    public static int blinkOrigin;
    public static int checkpointDistance = 0;
    public static int distanceTotal = 0;
    public static int unusedX = 0;
    public static int unusedY = 0;
    public static int boostLevel = 0;
    public static int distanceDone = 0;
    public static int spareAb = 0;
    public static int spareAc = 0;
    public static int boostTimer = 0;
    public static int spareAe = 0;
    public static int spareAf = 0;
    public static int shakeAmount;
    public static int shakeTimer = 0;
    public static int spareAi;
    public static int spareAj;
    public static int spareAk;
    public static int spareAl;
    public static int spareAm;
    public static int spareAn;
    public static int spareAo;
    public static int spareAp;
    /**
     * Scroll rate set by `update`. It is 64 at the start and after the checkpoint, 16 * boostLevel
     * + 1 while a boost runs, and otherwise drops by 2 per frame to a floor of 2.
     */
    public static int scrollFactor = 1;
    /**
     * Frame count that wraps to 0 at 10000. Its remainders pace checks every third, sixth or tenth
     * frame, and 10000 is a multiple of 10, so the tenth-frame hit check keeps its rhythm across
     * the wrap.
     */
    public static int frameCounter = 0;
    /**
     * Percent values that start at 100. `dragPercent` scales fuel use, `weightPercent` scales push
     * power, push decay and push damping, `healthPercent` gates leaving stage 1 at 80 or less, and
     * `loadState(1)` copies them into the `Grid` bars.
     */
    public static int healthPercent = 100;
    public static int dragPercent = 100;
    public static int staminaPercent = 100;
    public static int speedPercent = 100;
    public static int weightPercent = 100;
    /**
     * Number of held pushes after which the push impulse stops growing. `maxPower + 1` is a
     * divisor in `update`, so it must not be -1.
     */
    public static int maxPower;
    /**
     * Presses in a row in `pushDirection`. A press in the same direction adds 1, a press in the
     * other direction resets it to 0, and while steering is released it drops by weightPercent /
     * 10 + 1 per frame.
     */
    public static int pushCount;
    /**
     * 0 for no push, 1 for a push toward lower `cameraX` (key 3), 2 toward higher `cameraX` (key
     * 4).
     */
    public static int pushDirection;
    public static int maxStamina = 100;
    /**
     * Per-mille factor applied to `speed` on each press of key 5 in the riding stage. For example,
     * 900 removes 10% per press.
     */
    public static int slowFactor;
    /**
     * Reference speed for the cap and for the crash, braking, cue and key thresholds in the ride.
     */
    public static int topSpeed;
    /**
     * After the start phase, while `speed` lies from -1 up to just below this, `update` adds 20
     * per frame.
     */
    public static int boostThreshold;
    /**
     * Together with `startSpeedCap`, this sets the cap topSpeed * (baseSpeedCap + startSpeedCap) /
     * 200.
     */
    public static int baseSpeedCap;
    public static int startSpeedCap;
    /**
     * Frames until `startSpeedCap` goes back to 100. The reset happens only on the frame this
     * reaches 0 from above.
     */
    public static int resetTimer;
    /**
     * Fuel store drained by riding and braking. Below 75000 the side gauges come into play, and
     * any deficit below 0 is moved to `deathCount`.
     */
    public static int fuelLeft;
    /**
     * Accumulated fuel deficit. Once it exceeds `deathLimit`, the ride is marked finished.
     */
    public static int deathCount;
    public static int deathLimit;
    /**
     * `leftGauge` and `rightGauge` are reserves worn down by random hits. When one reaches 0, its
     * fill climbs 2 per frame, and a fill above 100 ends the ride. Recovery drains the fill and
     * refills the reserve with a random value.
     */
    public static int leftGauge;
    public static int leftFill;
    public static int rightGauge;
    public static int rightFill;
    /**
     * Side being drained or blinked: 0 none, 1 left, 2 right. Steering release and pointer release
     * set it back to 0.
     */
    public static int gaugeSide;
    public static int fuelRate;
    public static int baseTilt;
    public static boolean secondChance = false;
    public static int highlightStart = 0;
    public static int highlightEnd = 0;
    public static int menuStep = 0;
    public static int[][] menuItems;
    /**
     * Frames left in the current blink period while a gauge is empty. -1 asks `update` to start a
     * fresh period.
     */
    public static int blinkTimer;
    /**
     * Length of the current blink period. Vibration is limited to its second half.
     */
    private static int barMax;
    public static int worldIndex = 0;
    public static int selectedDifficulty = 0;
    public static int variant = 0;
    // The character chosen on the selection screen (menuIndex 0-6); its art is 346 + index on the track.
    public static int characterIndex = 0;
    public static int maxScore = 10000;
    public static int comboCount = 0;
    /**
     * Replay track the ghost reads from: 3 + worldIndex in variant 3, otherwise 0.
     */
    private static int ghostTrack = 0;
    public static boolean ghostActive = false;
    public static int trackIndex = 0;
    public static boolean showTrack = false;
    /**
     * Passed to `HudRenderer.drawScene` each riding frame. `loadState(0)` sets it to -1.
     */
    private static int cursorIndex;
    public static int pendingMessage = 0;
    public static Canvas2 playerSprite;
    public static int rowHeight;
    public static int rowOffset;
    public static Canvas2 leftPanel;
    public static Canvas2 rightPanel;
    public static Canvas2 centerPanel;
    public static boolean fromMenu = false;
    public static boolean hardMode = false;
    private static int selectedLevel;
    // Read by HudRenderer when it draws the character, the hits and the selection on the track.
    public static boolean altPose, flashLeft, flashRight, frozen, hideSelection, meterBlink, shakeEnabled, showMeter, showTool;
    public static int ammoA, ammoB, heldItem, heldItemTimer, knockbackLevel, lastAim;
    public static int particleScroll, popupRise, popupTimer, popupValue;
    public static int selectedSlot, shakeRange = 1, tick, weaponLevel, weaponType;
    // The score panel of stage 2.
    public static Canvas2 badge;
    // Rows of the selection screen open in variants 2 and 3 (Progress), and the message box's
    // overflow below its first row.
    public static int unlockedLimit, messageOverflow;

    /** Advances the active stage by one frame. */
    public static void update() {
        // Only stages 0 to 5 do work here, and any other stage value leaves all state unchanged.
        // Stage 0 runs the full ride physics in a fixed order: timers, steering, pushes, world
        // ticks, clamping, finish and crash handling, speed, braking, movement, fuel, gauges,
        // jumps and bounce.
        switch (HG.getStage()) {
            case 0: {
                // Taken before `playerX` moves this frame, so the slot searches at the end of the
                // case start from the position the frame began at.
                int slotStart = playerX - HudRenderer.terrainY[4];
                // The tilt push later adds -(lastDistance * 40 - baseTilt) / 6 to speed. For
                // example, a sample of 3 with `baseTilt` 0 gives -20, and a sample of -3 gives
                // +20.
                lastDistance = GameMode.sample(playerX, 2);

                // The shake is cleared only on the frame the timer reaches 0 from above. A timer
                // already at 0 or below is not touched.
                if (shakeTimer > 0 && --shakeTimer <= 0) {
                    shakeAmount = 0;
                }

                if (TrackLayout.isDirty) {
                    TrackLayout.rebuild();
                }

                if (++frameCounter >= 10000) {
                    frameCounter = 0;
                }

                // A `resetTimer` at 0 or below never restores `startSpeedCap`, so any speed cap
                // set through `startSpeedCap` lasts until the timer is armed and runs out.
                if (resetTimer > 0 && --resetTimer == 0) {
                    startSpeedCap = 100;
                }

                // `flashTimer` and `hitTimer` are set to 4 by the braking code below, so each
                // flash lasts four frames.
                if (flashTimer > 0) {
                    flashTimer--;
                }

                if (hitTimer > 0) {
                    hitTimer--;
                }

                // While steering is released, each frame moves the pose one step toward 0 (2 to 1
                // to 0, and 4 to 3 to 0), so a full lean takes two frames to undo.
                if (steerReleased) {
                    if (steerState == 2) {
                        steerState = 1;
                    } else if (steerState == 1) {
                        steerState = 0;
                    } else if (steerState == 3) {
                        steerState = 0;
                    } else if (steerState == 4) {
                        steerState = 3;
                    }

                    // The push fades faster for heavier settings. With `weightPercent` 100 it
                    // drops by 11 per frame, so 22 presses fade out in two frames. At 0 the
                    // direction is cleared as well.
                    if ((pushCount -= weightPercent / 10 + 1) <= 0) {
                        pushDirection = 0;
                        pushCount = 0;
                    }
                }

                // The hit check runs every tenth frame only, and only after the start phase is
                // over.
                if (!passedCheckpoint && !finished && frameCounter % 10 == 0 && progress > 10) {
                    // Reassigned on every check, so a later check can clear `crashing` again
                    // before the crash slowdown below ends the ride.
                    crashing = GameMode.hitsObject(playerX);
                }

                // Lateral pushes work only in the middle of the ride: after the start phase,
                // before the checkpoint, and while not finished or crashing.
                if (!passedCheckpoint && !finished && !crashing && progress > 1) {
                    int pace;
                    // With `pushCount` 10 and `speed` 200, pace is (12 + 5 + 16) * 6 / 4 = 49. At
                    // `weightPercent` 100, power is (49 * 75 + 49 * 25) / 100 = 49. Lower weight
                    // shrinks only the 25% share.
                    int power = ((pace = (12 + pushCount / 2 + (speed << 3) / 100) * 6 / 4) * 75 + pace * weightPercent * 25 / 100) / 100;
                    int clampedSpeed;
                    // Held presses scale the impulse linearly until `pushCount` reaches
                    // `maxPower`. After that, the factor stays at its full value of 1.
                    if ((clampedSpeed = pushCount + 1) > maxPower + 1) {
                        clampedSpeed = maxPower + 1;
                    }

                    // For example, power 49, `pushCount` 2 and `maxPower` 9 give 49 * 3 / 10 = 14.
                    // Once `pushCount` is 9 or more, the full 49 applies.
                    int impulse = power * clampedSpeed / (maxPower + 1);
                    int pushForce;
                    if (pushDirection == 1) {
                        pushForce = -impulse;
                    } else if (pushDirection == 2) {
                        pushForce = impulse;
                    } else {
                        pushForce = 0;
                    }

                    // Applied twice over, so one frame of push moves the rider laterally by 2 *
                    // impulse before the clamp below.
                    cameraX += pushForce * 2;
                }

                // These ticks run before the clamp, so any lateral change they make is also kept
                // inside the terrain.
                GameMode.tickLap();
                GameMode.tickTimer();
                TrackLayout.tick();
                GameMode.tickWorld();
                // Keeps the rider inside the terrain at `playerX`, one third of the sprite width
                // in from each edge. For example, offset 500, size 400 and sprite width 60 allow
                // 320 to 680.
                if (cameraX < Terrain.offsetOf(playerX) - Terrain.sizeOf(playerX) / 2 + TextMetrics.spriteWidth(Navigation.menuItemBase, 0) / 3) {
                    cameraX = Terrain.offsetOf(playerX) - Terrain.sizeOf(playerX) / 2 + TextMetrics.spriteWidth(Navigation.menuItemBase, 0) / 3;
                }

                if (cameraX > Terrain.offsetOf(playerX) + Terrain.sizeOf(playerX) / 2 - TextMetrics.spriteWidth(Navigation.menuItemBase, 0) / 3) {
                    cameraX = Terrain.offsetOf(playerX) + Terrain.sizeOf(playerX) / 2 - TextMetrics.spriteWidth(Navigation.menuItemBase, 0) / 3;
                }

                // `frameCounter % 1` is 0 on every frame, so after finishing `startCount` climbs
                // by one per frame until 20, and cue 26 plays on reaching 5.
                if (finished && startCount < 20 && frameCounter % 1 == 0 && ++startCount == 5) {
                    Sound.playCue(26);
                }

                // After finishing, speed loses 7% per frame. On the 20th frame it is zeroed,
                // `goalReached` is set if the rider is past the checkpoint, and the result is
                // recorded with mode 26. Requiring mode below 26 stops this from repeating once
                // the mode reaches 26.
                if (finished && GameMode.mode() < 26 && frameCounter % 1 == 0) {
                    speed = speed * 93 / 100;
                    if (startCount == 20) {
                        speed = 0;
                        if (playerX > checkpointX) {
                            goalReached = true;
                        }

                        GameMode.recordResult(selectedDifficulty);
                        GameMode.setMode(26);
                    }
                }

                // A crash bleeds off 7% per frame until speed falls below half of `topSpeed`. For
                // example, with `topSpeed` 600, a speed of 400 goes 372, 345, 320, 297, and the
                // result is recorded on that fourth frame.
                if (crashing && GameMode.mode() < 26 && frameCounter % 1 == 0) {
                    speed = speed * 93 / 100;
                    if (speed < topSpeed / 2) {
                        speed = 0;
                        GameMode.recordResult(selectedDifficulty);
                        GameMode.setMode(26);
                    }
                }

                // Past the checkpoint the ride winds down. Cue 12 plays only on the first such
                // frame because `passedCheckpoint` is set right after. Speed then decays 7% per
                // frame and is zeroed at `finishX`.
                if (playerX > checkpointX) {
                    if (!passedCheckpoint) {
                        Sound.playCue(12);
                    }

                    passedCheckpoint = true;
                    if (frameCounter % 1 == 0) {
                        speed = speed * 93 / 100;
                    }

                    scrollFactor = 64;
                    if (playerX >= finishX) {
                        speed = 0;
                    }

                    // The run-out cue plays every third frame while speed stays above a third of
                    // `topSpeed`.
                    if (speed > topSpeed / 3 && frameCounter % 3 == 0) {
                        Sound.playCue(13);
                    }

                    // In mode 20, the ride ends once the rider is grounded and below 150.
                    // `goalReached` is set here only if the finish flag was raised before.
                    if (GameMode.mode() == 20 && speed < 150 && !airborne) {
                        if (finished) {
                            goalReached = true;
                        }

                        GameMode.recordResult(selectedDifficulty);
                        GameMode.setMode(26);
                    }
                } else {
                    // Before the checkpoint, the first ten frames hold `scrollFactor` at 64. Frame
                    // 10 switches mode 11 to mode 20, and after that a boost sets the scroll rate
                    // while its absence lets it sink.
                    if (progress < 10) {
                        scrollFactor = 64;
                    } else {
                        if (progress == 10 && GameMode.mode() == 11) {
                            GameMode.setMode(20);
                        }

                        cruising = true;
                        if (boostTimer > 0) {
                            // For example, `boostLevel` 3 gives a `scrollFactor` of 49.
                            scrollFactor = (boostLevel << 4) + 1;
                        } else {
                            if (frameCounter % 1 == 0) {
                                scrollFactor -= 2;
                            }

                            if (scrollFactor < 2) {
                                scrollFactor = 2;
                            }
                        }
                    }

                    // Recording, ghost playback and the `progress` increment all stop once the
                    // mode reaches 26, so the recorded track and the ghost stay aligned with
                    // `progress`.
                    if (GameMode.mode() < 26) {
                        if (showTrack && progress > 0) {
                            // Records the rider's height, lateral position and distance under the
                            // current `progress` value of the track chosen in `loadState`.
                            Replay.record(trackIndex, progress, cameraY, cameraX, playerX);
                        }

                        if (ghostActive) {
                            // The old ghostPosition is read before the ghost moves on. That old
                            // value decides the search direction for the marker slot.
                            int lastGhostPosition = ghostPosition - HudRenderer.terrainY[2];
                            ghostHeight = Replay.heightAt(ghostTrack, progress);
                            ghostPosition = Replay.positionAt(ghostTrack, progress);
                            ghostAcross = Replay.acrossAt(ghostTrack, progress);
                            if (lastGhostPosition < ghostPosition) {
                                TrackLayout.findSlot(lastGhostPosition, 9, false);
                            } else {
                                TrackLayout.findSlot(lastGhostPosition, 9, true);
                            }
                        }

                        // From 0 this gives 1, which the check below sends straight back to 0 with
                        // speed 0. So from 0 the counter cannot climb by this method alone.
                        progress++;
                    }

                    // Speed changes only while neither finished nor crashing. The start phase adds
                    // a flat 6 per grounded frame, and after it the slope push applies unless the
                    // rider is recovering.
                    if (!finished && !crashing) {
                        if (!airborne) {
                            if (progress < 10) {
                                speed += 6;
                            } else if (!recovering) {
                                int tiltPush = -(lastDistance * 40 - baseTilt) / 6;
                                speed += tiltPush;
                                if (pushCount > 0 && tiltPush > 0) {
                                    // Pushing downhill costs a share of speed. `weightPercent` 100
                                    // keeps 950 of each 1000 (5% lost), and `weightPercent` 0
                                    // loses 10%.
                                    speed = speed * (1000 - (100 - weightPercent / 2)) / 1000;
                                }
                            }
                        }

                        // The boost assist also works in the air, and it stops below -1 so that
                        // reverse damping is not fought.
                        if (progress >= 10 && speed < boostThreshold && speed >= -1) {
                            speed += 20;
                        }

                        // Speed is capped at topSpeed times the mean of the two cap percentages.
                        // startSpeedCap goes back to 100 when resetTimer expires.
                        if (speed > topSpeed * (baseSpeedCap + startSpeedCap) / 200) {
                            // For example, `topSpeed` 600 with caps 100 and 80 limits speed to 600
                            // * 180 / 200 = 540. This cap is applied after the boost assist, so
                            // the assist cannot push past it.
                            speed = topSpeed * (baseSpeedCap + startSpeedCap) / 200;
                        }
                    }

                    if (progress == 1) {
                        progress = 0;
                        speed = 0;
                    }
                }

                // The mark grows with speed: speed 240 gives (240 + 60) / 15 = 20, and any
                // negative speed gives 0.
                if (activeSlot >= 0) {
                    if (speed >= 0) {
                        TrackLayout.markSlot(activeSlot, (speed + 60) / 15, Navigation.trackSlot, 50);
                    } else {
                        TrackLayout.markSlot(activeSlot, 0, Navigation.trackSlot, 50);
                    }
                }

                TrackLayout.tickPath();
                // While braking, fuel pays for the lost speed. With `brakeRate` 10, speed 300 and
                // `dragPercent` 80, `absSpeed` is 3000, fuel drops by 600, and speed falls to 270.
                if (braking) {
                    if (speed > 0) {
                        int absSpeed = Math.abs(brakeRate * speed);
                        // A `brakeRate` above 100 marks a harsh stop. Its fuel cost is 4 * speed *
                        // speed / 100 instead (speed 50 gives 100), and the rate then drops to 10
                        // for the speed cut below.
                        if (brakeRate > 100) {
                            absSpeed = Math.abs(speed * speed << 2) / 100;
                        }

                        fuelLeft -= (100 - dragPercent) * absSpeed / 100;
                        if (brakeRate > 100) {
                            brakeRate = 10;
                            if (flashTimer < 1) {
                                flashTimer = 4;
                            }
                        }

                        if (brakeRate > 100) {
                            brakeRate = 10;
                            if (flashTimer < 1) {
                                flashTimer = 4;
                            }
                        }

                        // Braking at over 90% of `topSpeed` after a peak starts a four-frame hit
                        // flash, unless one is already running. `peakReached` is cleared either
                        // way, so a peak flashes at most once.
                        if (peakReached && speed > topSpeed * 9 / 10) {
                            if (hitTimer < 1) {
                                hitTimer = 4;
                                hitMask = hitMax;
                            }

                            peakReached = false;
                        }

                        speed -= speed * brakeRate / 100;
                    }

                    // A pending brake cue plays once. Otherwise cue 18 repeats each braking frame
                    // while speed exceeds a third of the cap: topSpeed * (baseSpeedCap +
                    // startSpeedCap) / 600, which is 200 for `topSpeed` 600 with both caps at 100.
                    if (brakeSound) {
                        brakeSound = false;
                        Sound.playCue(13);
                    } else if (speed > topSpeed * (baseSpeedCap + startSpeedCap) / 600) {
                        Sound.playCue(18);
                    }
                }

                // Reverse speed decays to 70% each frame and walks `pathIndex` back by three times
                // the speed, never below 0. For example, speed -10 becomes -7, and `pathIndex`
                // drops by 21.
                if (speed < 0 && frameCounter % 1 == 0) {
                    speed = speed * 70 / 100;
                    if ((pathIndex += speed * 3) < 0) {
                        pathIndex = 0;
                    }
                }

                // For example, speed 100 adds 200, so `playerX` moves 6 and 20 is kept. The next
                // frame holds 220, moves 7 and keeps 10. Java division and `%` truncate toward
                // zero, so the remainder stays between -29 and 29.
                moveRemainder += speed << 1;
                playerX += moveRemainder / 30;
                moveRemainder %= 30;
                wheelAngle = (wheelAngle + ((speed << 1) / 5)) % 200;
                // Fuel use is (100 - dragPercent) * speed * fuelRate / 15000. For example, drag
                // 80, speed 300 and `fuelRate` 50 use 20. When the store goes negative, the
                // deficit is added to `deathCount` and the store is zeroed.
                if ((fuelLeft -= (100 - dragPercent) * speed * fuelRate / 15000) < 0) {
                    deathCount -= fuelLeft;
                    fuelLeft = 0;
                    if (deathCount > deathLimit) {
                        finished = true;
                    }
                }

                // The gauge logic applies only with less than 75000 fuel. Recovery feeds fuel back
                // from the active gauge, and otherwise random hits wear the reserves down while
                // the rider moves forward before the checkpoint.
                if (fuelLeft < 75000) {
                    if (recovering) {
                        // Each recovery frame drains 2 * drainRate from the chosen fill and adds
                        // 100 * drainRate fuel: 12 and 600 normally, or 24 and 1200 in a frame
                        // with `boostBurst`, which is consumed here.
                        int drainRate = 6;
                        if (boostBurst) {
                            drainRate = 12;
                            boostBurst = false;
                        }

                        if (leftFill > 0 && gaugeSide == 1) {
                            leftFill -= drainRate * 2;
                            fuelLeft += drainRate * 100;
                            if (leftFill <= 0) {
                                leftFill = 0;
                                // An emptied fill re-arms its reserve at 100000 plus
                                // `Rng.next(100000)`, and `gaugeSide` is freed for the other side.
                                leftGauge = 100000 + Rng.next(100000);
                                gaugeSide = 0;
                            }
                        }

                        if (rightFill > 0 && gaugeSide == 2) {
                            rightFill -= drainRate * 2;
                            fuelLeft += drainRate * 100;
                            if (rightFill <= 0) {
                                rightFill = 0;
                                rightGauge = 100000 + Rng.next(100000);
                                gaugeSide = 0;
                            }
                        }

                        // Recovery and the landed state end together once both fills are 0. Until
                        // then, speed keeps losing 10% per frame.
                        if (leftFill == 0 && rightFill == 0) {
                            recovering = false;
                            landed = false;
                        }

                        if (frameCounter % 1 == 0) {
                            speed = speed * 90 / 100;
                        }
                    } else if (speed > 0 && !passedCheckpoint) {
                        int coinSide;
                        // Only the values 0 and 1 from `Rng.next(20)` touch a gauge, 0 the left
                        // and 1 the right, so most frames leave both reserves alone.
                        if ((coinSide = Rng.next(20)) == 0) {
                            // Fuel here is below 75000, so the bound 50000 - fuelLeft / 3 is at
                            // least 25001 and at most 50000. Lower fuel gives larger hits.
                            leftGauge -= Rng.next(50000 - fuelLeft / 3) << 1;
                        }

                        if (coinSide == 1) {
                            rightGauge -= Rng.next(50000 - fuelLeft / 3) << 1;
                        }

                        // An empty left reserve makes its fill climb 2 per frame. The first empty
                        // frame requests a fresh blink period, a fill past 100 finishes the ride,
                        // and the left side is chosen if no side was.
                        if (leftGauge <= 0) {
                            leftGauge = 0;
                            if (frameCounter % 1 == 0) {
                                leftFill += 2;
                            }

                            if (!landed) {
                                blinkTimer = -1;
                            }

                            if (leftFill > 100) {
                                leftFill = 100;
                                finished = true;
                            }

                            landed = true;
                            if (gaugeSide == 0) {
                                gaugeSide = 1;
                            }
                        }

                        // Mirror of the left side: an empty right reserve climbs its fill,
                        // requests a blink period on the first empty frame, can finish the ride,
                        // and claims side 2 if no side was chosen.
                        if (rightGauge <= 0) {
                            rightGauge = 0;
                            if (frameCounter % 1 == 0) {
                                rightFill += 2;
                            }

                            if (!landed) {
                                blinkTimer = -1;
                            }

                            if (rightFill > 100) {
                                rightFill = 100;
                                finished = true;
                            }

                            landed = true;
                            if (gaugeSide == 0) {
                                gaugeSide = 2;
                            }
                        }
                    }
                }

                // While a gauge is down before the checkpoint, the side with the larger fill
                // leads. A tie goes to the right, because the left must be strictly greater.
                if (landed && !passedCheckpoint) {
                    int maxFill = rightFill;
                    int dominantSide = 2;
                    if (leftFill > maxFill) {
                        maxFill = leftFill;
                        dominantSide = 1;
                    }

                    if (gaugeSide == 0) {
                        gaugeSide = dominantSide;
                    }

                    if (blinkTimer == -1) {
                        // Higher fill blinks faster: fill 20 gives 40 * 100 / 400 = 10 frames, and
                        // fill 100 gives 2. `barMax` keeps the period for the vibration test.
                        blinkTimer = barMax = 40 * (120 - maxFill) / 400;
                    }

                    // When a period runs out, the next one is sized from the leading side's
                    // current fill, so the blink speeds up as the fill rises.
                    if (blinkTimer == 0) {
                        if (dominantSide == 2) {
                            maxFill = rightFill;
                        }

                        if (dominantSide == 1) {
                            maxFill = leftFill;
                        }

                        blinkTimer = barMax = 40 * (120 - maxFill) / 400;
                    }

                    if (frameCounter % 1 == 0) {
                        --blinkTimer;
                    }

                    // Vibrates every sixth frame in the second half of each period, but not while
                    // recovering, crashing or finished.
                    if (blinkTimer > 0 && blinkTimer <= barMax / 2 && frameCounter % 6 == 0 && !recovering && !crashing && !finished) {
                        Vibrator.vibrate(200);
                    }
                }

                if (wheelAngle < 0) {
                    wheelAngle = 0;
                }

                // The slot search runs forward for forward speed and backward for reverse. At
                // speed 0 the previous `activeSlot` is kept.
                if (speed > 0) {
                    activeSlot = TrackLayout.findSlot(slotStart, 1, false);
                }

                if (speed < 0) {
                    activeSlot = TrackLayout.findSlot(slotStart, 1, true);
                }

                // Samples ahead of the rider by speed / 30, half of one frame's travel of 2 *
                // speed / 30.
                pathRows[frameSlot] = GameMode.sample(playerX + speed / 30, speed / 30);
                // A jump from the ground rises with -20 * speed / 100. For example, speed 200
                // gives -40. Cue 17 needs a value below -20, which takes speed 105 or more because
                // of truncation.
                if (jumpPressed && !airborne) {
                    airborne = true;
                    jumpStartX = playerX;
                    bouncing = false;
                    jumpRising = true;
                    verticalVelocity = -20 * speed / 100;
                    cameraY = GameMode.floorAt(playerX);
                    offsetY = 200;
                    cameraY = cameraY + offsetY;
                    if (verticalVelocity < -20) {
                        Sound.playCue(17);
                    }
                }

                // While charging, speed drains by powerScale / 10 per frame and the rider lifts
                // with the share of the charge cell covered. Column 4 of the cell is the divisor,
                // so it must not be 0.
                if (charging) {
                    speed -= powerScale / 10;
                    cameraY = GameMode.floorAt(playerX);
                    short sampleLength;
                    // For example, column 4 at 200, column 3 at 1000 and `playerX` 900 give (200 -
                    // 100) * 100 / 200 = 50, so `offsetY` is 100.
                    if ((loadPercent = ((sampleLength = TrackLayout.cells[slotIndex][4]) - (TrackLayout.cells[slotIndex][3] - playerX)) * 100 / sampleLength) < 0) {
                        loadPercent = 0;
                    }

                    if (loadPercent > 100) {
                        loadPercent = 100;
                    }

                    offsetY = 200 * loadPercent / 100;
                    cameraY = cameraY + offsetY;
                }

                // A queued release is handled once. With forward speed it launches at -powerScale
                // * speed / 100 (30 and 200 give -60). Without it, the lift is only halved.
                if (releaseQueued) {
                    releaseQueued = false;
                    if (speed > 0) {
                        airborne = true;
                        jumpStartX = playerX;
                        bouncing = false;
                        verticalVelocity = -powerScale * speed / 100;
                        cameraY = GameMode.floorAt(playerX);
                        offsetY = 200;
                        cameraY = cameraY + offsetY;
                        if (verticalVelocity < -20) {
                            Sound.playCue(17);
                        }
                    } else {
                        cameraY = GameMode.floorAt(playerX);
                        offsetY /= 2;
                        cameraY = cameraY + offsetY;
                    }
                }

                // On the ground, a crest can throw the rider up at half its kick. The floor sets
                // the height each frame, except while charging, where the charge block above
                // already set it.
                if (!airborne) {
                    if (!charging) {
                        int kick;
                        if ((kick = GameMode.crestKick()) > 0) {
                            airborne = true;
                            jumpStartX = playerX;
                            bouncing = false;
                            if ((verticalVelocity = -kick / 2) < -20) {
                                Sound.playCue(17);
                            }
                        }

                        cameraY = GameMode.floorAt(playerX);
                    }
                } else {
                    // The position moves first and the landing test follows, so landing needs the
                    // rider below the floor while falling (velocity above 0). Rising through the
                    // floor does not count.
                    if ((cameraY -= verticalVelocity << 1) < GameMode.floorAt(playerX) && verticalVelocity > 0) {
                        cameraY = GameMode.floorAt(playerX);
                        airborne = false;
                        bouncing = true;
                        // The bounce starts at half the landing velocity, and landings faster than
                        // 30 play cue 19.
                        bounceVelocity = verticalVelocity / 2;
                        bounceOffset = 0;
                        GameMode.setJump(playerX - jumpStartX);
                        if (verticalVelocity > 30) {
                            Sound.playCue(19);
                        }
                    }

                    // Gravity is applied after the landing test. Once the arc turns downward with
                    // a rising jump still held, the held jump is consumed by clearing the selected
                    // menu item's second column and `jumpPressed`.
                    if ((verticalVelocity += gravity << 1) > 0 && jumpPressed && jumpRising) {
                        menuItems[selectedSlot][1] = -1;
                        menuStep = 0;
                        jumpPressed = false;
                    }
                }

                // For example, `bounceVelocity` 20 gives offsets 20, 30, 35, 37, 37, 34, 27, 14,
                // and the next frame goes below 0 and ends the bounce.
                if (bouncing) {
                    bounceOffset += bounceVelocity;
                    if (bounceVelocity > 2) {
                        bounceVelocity /= 2;
                    } else {
                        if ((bounceVelocity -= 2) < 0) {
                            bounceVelocity = bounceVelocity * 3 / 2;
                        }

                        if (bounceOffset < 0) {
                            bounceOffset = 0;
                            bouncing = false;
                        }
                    }

                    cameraY = GameMode.floorAt(playerX) - bounceOffset;
                }

                // Moves the ring index for the next frame's `pathRows` sample, cycling 0 to 4.
                frameSlot = (frameSlot + 1) % 5;
                return;
            }

            case 1:
                // The selection grid keeps `frameCounter` running. Its key cooldown and the four
                // arrow highlight timers count down to 0 here.
                if (++frameCounter >= 10000) {
                    frameCounter = 0;
                }

                if (Grid.moveCooldown > 0) {
                    Grid.moveCooldown--;
                }

                if (Grid.leftArrowTimer > 0) {
                    Grid.leftArrowTimer--;
                }

                if (Grid.rightArrowTimer > 0) {
                    Grid.rightArrowTimer--;
                }

                if (Grid.upArrowTimer > 0) {
                    Grid.upArrowTimer--;
                }

                if (Grid.downArrowTimer > 0) {
                    Grid.downArrowTimer--;
                }

                // Pending choice changes from the arrow keys are applied and the navigation
                // refreshed before `Grid.tick`, so the tick sees the new choices.
                if (Grid.dirty) {
                    Grid.applyChanges();
                    Navigation.refresh();
                }

                Grid.tick();
                if (Grid.detailOpen) {
                    Grid.tickDetail();
                }
                break;

            case 2:
                Thresholds.tick();
                break;

            // Stage 3 only counts down its key timers here. The fade advances only while an exit
            // is pending.
            case 3:
                if (StageNavigator.keyCooldown > 0) {
                    StageNavigator.keyCooldown--;
                }

                if (StageNavigator.extraCounter > 0) {
                    StageNavigator.extraCounter--;
                }

                if (StageNavigator.pendingCode > 0) {
                    StageNavigator.pendingCode--;
                }

                if (StageNavigator.pendingExit) {
                    StageNavigator.tickFade();
                }
                break;

            // Stage 4 counts down its timers, runs the active-panel tick only while the panel is
            // open, and then always ticks the race.
            case 4:
                if (Race.cooldown > 0) {
                    Race.cooldown--;
                }

                if (Race.pauseTimer > 0) {
                    Race.pauseTimer--;
                }

                if (Race.missTimer > 0) {
                    Race.missTimer--;
                }

                if (Race.active) {
                    Race.tickActive();
                }

                Race.tick();
                break;

            case 5:
                Credits.tick();
                break;
        }
    }

    /**
     * Opens the in-game menu by pushing screen 7 onto `HG`'s screen stack.
     */
    public static void openMenu() {
        HG.pushScreen(new Screen(7));
    }

    /** Prepares the resources of the given screen and returns its id, or -1. */
    public static int enterState(int stateId) {
        // Each case switches layers, sprite items and tints for one screen and returns that
        // screen's id, 12288 to 12293 for states 1 to 6. States 0, 7 and 8, and any unknown state,
        // return -1.
        switch (stateId) {
            case 0:
                Effects.setTint(-1);
                TextMetrics.setLayer(2, false);
                TextMetrics.setLayer(4, false);
                TextMetrics.setLayer(16, false);
                TextMetrics.setLayer(32, false);
                TextMetrics.setLayer(64, false);
                TextMetrics.setLayer(128, false);
                Effects.applyTint();
                // State 0 loads, once, the resources shared by every stage: sound cues, level
                // data, replay buffers, best-result tables, HUD, tutorial, pointer, rank tables
                // and the save slot.
                Sound.loadCue(12);
                Sound.loadCue(11);
                Sound.loadCue(2);
                Sound.loadCue(3);
                Sound.loadCue(4);
                Sound.loadCue(5);
                Sound.loadCue(6);
                Sound.loadCue(7);
                Sound.loadCue(8);
                Sound.loadCue(10);
                Sound.loadCue(9);
                LevelData.load();
                // Room for 24 replay tracks, each with three channels of 500 samples. This matches
                // the three values `Replay.record` stores per `progress` step.
                Replay.pathData = new short[24][3][500];
                Replay.pathMeta = new short[24][2];
                Progress.bestScores = new int[21];
                Progress.bestPercents = new int[21];
                Progress.bestTimes = new int[21];

                // -1 marks an empty record in all 21 rows of the best-result tables.
                for (int i = 0; i < 21; i++) {
                    Progress.bestPercents[i] = -1;
                    Progress.bestScores[i] = -1;
                    Progress.bestTimes[i] = -1;
                }

                GameMode.initMode();
                Hud.init();
                Tutorial.init();
                Pointer.reset();
                rankTimes = new int[3];
                rankScores = new int[3];
                rankPercents = new int[3];
                SlotData.load(true);
                Startup.init();
                LevelData.loadTables();
                return -1;

            case 1:
                // `worldIndex / 3` groups worlds in threes: worlds 0 to 2 use tint 0, and worlds 3
                // to 5 use tint 1.
                Effects.setTint(worldIndex / 3);
                Effects.setMask(-1);
                TextMetrics.setLayer(4, false);
                TextMetrics.setLayer(64, false);
                TextMetrics.setLayer(16, false);
                TextMetrics.setLayer(128, false);
                TextMetrics.setLayer(2, true);

                // Clears the whole group of each item range and then enables only the one item
                // `Navigation` names, so exactly one item per group is on.
                for (int i = 0; i < 8; i++) {
                    TextMetrics.setItem(i + 24, false);
                }

                TextMetrics.setItem(Navigation.menuBase, true);

                for (int i = 0; i < 14; i++) {
                    TextMetrics.setItem(i + 9, false);
                }

                TextMetrics.setItem(Navigation.menuItemBase, true);

                for (int i = 0; i < 6; i++) {
                    TextMetrics.setItem(i + 32, false);
                }

                TextMetrics.setItem(Navigation.menuExtraBase, true);

                // Five blocks of seven character items start at 346, 353, 360, 367 and 374. All 35
                // are switched off, and then one per block is switched on, so `characterIndex` 2
                // enables 348, 355, 362, 369 and 376.
                for (int i = 0; i < 7; i++) {
                    TextMetrics.setItem(i + 346, false);
                    TextMetrics.setItem(i + 353, false);
                    TextMetrics.setItem(i + 360, false);
                    TextMetrics.setItem(i + 367, false);
                    TextMetrics.setItem(i + 374, false);
                }

                TextMetrics.setItem(346 + characterIndex, true);
                TextMetrics.setItem(353 + characterIndex, true);
                TextMetrics.setItem(360 + characterIndex, true);
                TextMetrics.setItem(367 + characterIndex, true);
                TextMetrics.setItem(374 + characterIndex, true);
                Effects.applyTint();
                return 12288;

            case 2:
                Effects.setTint(-1);
                Effects.setMask(-1);
                TextMetrics.setLayer(2, false);
                TextMetrics.setLayer(64, false);
                TextMetrics.setLayer(16, false);
                TextMetrics.setLayer(128, false);
                TextMetrics.setLayer(4, true);
                TextMetrics.setItem(392, true);
                Effects.applyTint();
                return 12289;

            case 3:
                Effects.setTint(worldIndex / 3);
                Effects.setMask(characterIndex);
                TextMetrics.setLayer(2, false);
                TextMetrics.setLayer(64, false);
                TextMetrics.setLayer(4, false);
                TextMetrics.setLayer(16, true);
                Effects.applyTint();
                return 12290;

            case 4:
                Effects.setTint(-1);
                TextMetrics.setLayer(32, false);

                // For each of seven blocks of 14 items from 565, the items at offsets 0, 1, 2, 5,
                // 10 and 13 are enabled. Block 1 gives 579, 580, 581, 584, 589 and 592.
                for (int i = 0; i < 7; i++) {
                    TextMetrics.setItem(565 + i * 14, true);
                    TextMetrics.setItem(566 + i * 14, true);
                    TextMetrics.setItem(567 + i * 14, true);
                    TextMetrics.setItem(570 + i * 14, true);
                    TextMetrics.setItem(575 + i * 14, true);
                    TextMetrics.setItem(578 + i * 14, true);
                }

                // Per index, one item in steps of 3 from 477 and four consecutive items in steps
                // of 4 from 497 are enabled. Index 1 gives 480 and 501 to 504.
                for (int i = 0; i < 7; i++) {
                    TextMetrics.setItem(477 + i * 3, true);
                    TextMetrics.setItem(497 + (i << 2), true);
                    TextMetrics.setItem(498 + (i << 2), true);
                    TextMetrics.setItem(499 + (i << 2), true);
                    TextMetrics.setItem(500 + (i << 2), true);
                }

                TextMetrics.setLayer(2, false);
                TextMetrics.setLayer(4, false);
                TextMetrics.setLayer(16, false);
                TextMetrics.setLayer(128, false);
                TextMetrics.setLayer(64, true);
                TextMetrics.setItem(437, true);
                TextMetrics.setItem(438, true);
                TextMetrics.setItem(439, true);
                TextMetrics.setItem(440, true);
                TextMetrics.setItem(441, true);
                TextMetrics.setItem(663, true);
                TextMetrics.setItem(664, true);
                Effects.applyTint();
                return 12291;

            case 5:
                Effects.setTint(worldIndex / 3);
                Effects.setMask(characterIndex);
                TextMetrics.setLayer(2, false);
                TextMetrics.setLayer(4, false);
                TextMetrics.setLayer(16, false);
                TextMetrics.setLayer(64, false);
                TextMetrics.setLayer(128, true);

                // Enables three runs of eight items, 316 to 339, and then item 340.
                for (int i = 0; i < 8; i++) {
                    TextMetrics.setItem(i + 316, true);
                    TextMetrics.setItem(i + 324, true);
                    TextMetrics.setItem(i + 332, true);
                }

                TextMetrics.setItem(340, true);
                Effects.applyTint();
                return 12292;

            case 6:
                Effects.setTint(worldIndex / 3);
                TextMetrics.setItem(675, true);
                Effects.applyTint();
                return 12293;

            case 7:
                // State 7 hands off to `Restart.run`, and state 8 only re-applies the tint already
                // set.
                Restart.run();
                return -1;

            case 8:
                Effects.applyTint();
                return -1;
        }
        return -1;
    }

    /** Sets up the state of the given stage. */
    public static void loadState(int stateId) {
        // Each case builds the panels and starting values of one stage. Stages 0 to 4 create
        // `playerSprite` as a one-row canvas the width of the screen less the margins and two
        // widths of sprite 397.
        switch (stateId) {
            case 0: {
                // Picks one of three levels by starting at a random one and trying up to three in
                // turn. The first whose bit is set in column 25 of the world's stats wins. For
                // example, only bit 2 set with start 0 tries masks 1 and 2, then 4 matches and
                // picks level 2.
                selectedLevel = -1;
                int startPick = Rng.next(3);

                for (int i = 0; i < 3; i++) {
                    int mask = 1;

                    for (int shift = 0; shift < startPick; shift++) {
                        mask <<= 1;
                    }

                    if ((LevelData.stats[worldIndex][25] & mask) == mask) {
                        selectedLevel = startPick;
                        // Setting `i` to 3 ends the search at the first match.
                        i = 3;
                    } else {
                        startPick = (startPick + 1) % 3;
                    }
                }

                // No bit set leaves `selectedLevel` at -1, so level 0 is used.
                if (selectedLevel < 0) {
                    selectedLevel = 0;
                }

                Sound.playMusic(2 + selectedLevel);
                TrackLayout.setLimit(10000);
                TrackLayout.clear();
                GameMode.prepare();
                GameMode.setLevel(worldIndex);
                GameMode.resetScore();
                levelWidth = 1920;
                cursorIndex = -1;
                pendingMessage = 0;
                rowHeight = TextMetrics.lineHeight(3);
                rowOffset = 0;
                int panelPixels = TextMetrics.screenWidth - 2 * HudRenderer.margin - 2 * TextMetrics.spriteWidth(397, 0);
                playerSprite = new Canvas2(panelPixels, rowHeight, 0);
                playerSprite.setOrigin(0, 0);
                viewHeight = 300;
                // The wall samples use half of the 300 view rows, and `hudAnchor` keeps the
                // terrain build result for the HUD.
                HudRenderer.extraSamples = viewHeight / 2;
                hudAnchor = HudRenderer.buildTerrain(5, 200, viewHeight);
                HudRenderer.buildWallHeights(1, 166, HudRenderer.extraSamples);
                Course.setBest(maxScore);
                Course.setWorld(worldIndex);
                // Difficulty starts at 1. Only variant 1 takes the saved difficulty, and a saved
                // value above 1 also turns on `hardMode`.
                selectedDifficulty = 1;

                if (GameMode.variant() == 1 && (selectedDifficulty = SlotData.difficulty) > 1) {
                    hardMode = true;
                }

                // Rank tables are cleared only for difficulty 1. Other difficulties keep the
                // earlier results.
                if (selectedDifficulty == 1) {
                    for (int i = 0; i < 3; i++) {
                        rankTimes[i] = 0;
                        rankScores[i] = 0;
                        rankPercents[i] = 0;
                    }
                }

                ghostActive = false;
                showTrack = false;
                showTrack = true;
                if (showTrack) {
                    // The track recorded into is selectedDifficulty - 1, and a first sample at
                    // `progress` 0 holds the starting position.
                    Replay.setTrack(trackIndex = 0 + selectedDifficulty - 1);
                    Replay.record(trackIndex, 0, cameraY, cameraX, playerX);
                }

                TrackLayout.refresh();
                // `paint` walks these points in order from `pathIndex`, stopping at the first one
                // beyond the view, so the walk relies on this sort over the whole range.
                TrackLayout.sortRange(TrackLayout.points, 0, TrackLayout.count - 1);
                Tutorial.shown = false;
                GameMode.setMode(0);
                HudRenderer.layoutPanels();
                // Clears `HG`'s frame timing so the first ride frame is timed from the end of
                // loading.
                HG.lastDrawTime = -1L;
                HG.instance.lastFrameTime = System.currentTimeMillis();
                return;
            }

            case 1: {
                rowHeight = TextMetrics.lineHeight(3);
                rowOffset = 0;
                int panelPixels = TextMetrics.screenWidth - 2 * HudRenderer.margin - 2 * TextMetrics.spriteWidth(397, 0);
                playerSprite = new Canvas2(panelPixels, rowHeight, 0);
                playerSprite.setOrigin(0, 0);
                Grid.inputLatch = false;
                Grid.reset();
                Grid.build(worldIndex, characterIndex);
                Banner.layout();
                // Label panels span the screen width minus the label width and the gap that
                // `Banner.layout` just computed, so `layout` must run first.
                leftPanel = new Canvas2(TextMetrics.screenWidth - (Banner.leftLabel + Banner.gap), TextMetrics.lineHeight(0), 5);
                leftPanel.setOrigin(10, 0);
                rightPanel = new Canvas2(TextMetrics.screenWidth - (Banner.rightLabel + Banner.gap), TextMetrics.lineHeight(0), 5);
                rightPanel.setOrigin(10, 0);
                Grid.updateSelection();
                Navigation.refresh();
                Grid.dragBar = dragPercent;
                Grid.healthBar = healthPercent;
                Grid.speedBar = speedPercent;
                // The stamina bar is scaled by column 14 of the world's stats. For example,
                // stamina 100 against 125 shows 80. That column must not be 0.
                Grid.staminaBar = staminaPercent * 100 / LevelData.stats[worldIndex][14];
                // The detail panel opens locked on entry after the tutorial is done, or in variant
                // 1 when `Grid` reports new choices.
                if (Tutorial.isDone()) {
                    Grid.detailOpen = true;
                    Grid.detailLocked = true;
                    Grid.detailValue = 0;
                } else if (GameMode.variant() == 1 && Grid.announceNewChoices()) {
                    Grid.detailOpen = true;
                    Grid.detailLocked = true;
                    Grid.detailValue = 0;
                }

                return;
            }

            case 2: {
                levelWidth = 1920;
                rowHeight = TextMetrics.lineHeight(3);
                rowOffset = 0;
                int panelPixels = TextMetrics.screenWidth - 2 * HudRenderer.margin - 2 * TextMetrics.spriteWidth(397, 0);
                playerSprite = new Canvas2(panelPixels, rowHeight, 0);
                playerSprite.setOrigin(0, 0);
                Thresholds.reset();
                SceneRenderer.layoutScene();
                // The panel width uses values from `layoutScene`, which runs just before it.
                leftPanel = new Canvas2(TextMetrics.screenWidth - (SceneRenderer.badgeX + SceneRenderer.barStep), TextMetrics.lineHeight(0), 5);
                leftPanel.setOrigin(10, 0);
                Thresholds.attach(leftPanel, 0, 0);
                Thresholds.refresh();
                return;
            }

            case 3: {
                StageNavigator.restoreState();
                Results.layout();
                levelWidth = 1920;
                rowHeight = TextMetrics.lineHeight(3);
                rowOffset = 0;
                int panelPixels = TextMetrics.screenWidth - 2 * HudRenderer.margin - 2 * TextMetrics.spriteWidth(397, 0);
                playerSprite = new Canvas2(panelPixels, rowHeight, 0);
                playerSprite.setOrigin(0, 0);
                leftPanel = new Canvas2(Results.titleWidth, TextMetrics.lineHeight(0), 5);
                leftPanel.setOrigin(20, 0);
                rightPanel = new Canvas2(Results.rowWidth, TextMetrics.lineHeight(0), 5);
                rightPanel.setOrigin(20, 0);
                centerPanel = new Canvas2(Results.characterWidth, TextMetrics.lineHeight(0), 5);
                centerPanel.setOrigin(20, 0);
                int textId = 0;
                // The title text depends on the variant. Any other variant keeps text id 0.
                switch (GameMode.variant()) {
                    case 1:
                        textId = 65681;
                        break;
                    case 2:
                        textId = 65705;
                        break;
                    case 3:
                        textId = 90;
                }

                StageNavigator.drawTextLine(leftPanel, Strings.text(textId), 0, 16777215, 11254477);
                StageNavigator.drawIndicators(true);
                return;
            }

            case 4: {
                Race.start();
                // Cells are one and a half widths of the character sprite. The band is centred
                // half its height below mid-screen, with `bandTop` at its upper edge.
                int cellWidth = TextMetrics.spriteWidth(566 + Hud.currentIndex() * 14, 0) * 3 / 2;
                Layout.bandY = TextMetrics.screenHeight / 2;
                Layout.bandHeight = TextMetrics.spriteHeight(669, 0) + 6;
                Layout.bandTop = (Layout.bandY += Layout.bandHeight / 2) - Layout.bandHeight;
                Layout.edgeX = TextMetrics.screenWidth / 4;
                int choiceCount = Race.count();
                Layout.centerX = TextMetrics.screenWidth / 2;
                Layout.midY = (TextMetrics.screenHeight + Layout.bandY) / 2;
                // Splits the space left after the cells into (count - 1 + 6) gaps. For example, a
                // 240-wide screen with three 48-wide cells gives (240 - 144) / 8 = 12.
                Layout.gap = (TextMetrics.screenWidth - choiceCount * cellWidth) / (choiceCount - 1 + 6);
                // Three cars form a triangle: car 0 centred and raised, cars 1 and 2 one cell and
                // gap to each side and lowered. A count other than 3 or 4 leaves the positions as
                // `Race.start` set them.
                if (choiceCount == 3) {
                    Race.cars[0][0] = Layout.centerX;
                    Race.cars[0][1] = Layout.midY - Layout.bandY / 10;
                    Race.cars[1][0] = Layout.centerX - Layout.gap - cellWidth;
                    Race.cars[1][1] = Layout.midY + Layout.bandY / 10;
                    Race.cars[2][0] = Layout.centerX + Layout.gap + cellWidth;
                    Race.cars[2][1] = Layout.midY + Layout.bandY / 10;
                }

                // Four cars are staggered left to right as 1, 3, 0, 2, half and one and a half
                // steps from the centre. Their heights run from bandY / 5 above `midY` (car 0) to
                // bandY / 5 below it (car 3).
                if (choiceCount == 4) {
                    Race.cars[0][0] = Layout.centerX + (cellWidth + Layout.gap) / 2;
                    Race.cars[0][1] = Layout.midY - Layout.bandY / 5;
                    Race.cars[1][0] = Layout.centerX - 3 * (cellWidth + Layout.gap) / 2;
                    Race.cars[1][1] = Layout.midY - Layout.bandY / 10;
                    Race.cars[2][0] = Layout.centerX + 3 * (cellWidth + Layout.gap) / 2;
                    Race.cars[2][1] = Layout.midY + Layout.bandY / 10;
                    Race.cars[3][0] = Layout.centerX - (cellWidth + Layout.gap) / 2;
                    Race.cars[3][1] = Layout.midY + Layout.bandY / 5;
                }

                levelWidth = 1920;
                rowHeight = TextMetrics.lineHeight(3);
                rowOffset = 0;
                int panelPixels = TextMetrics.screenWidth - 2 * HudRenderer.margin - 2 * TextMetrics.spriteWidth(397, 0);
                playerSprite = new Canvas2(panelPixels, rowHeight, 0);
                playerSprite.setOrigin(0, 0);
                // Before the tutorial is done, an instruction text is drawn into the message row.
                // The panel then opens armed, so the first select press slides it.
                if (!Tutorial.isDone()) {
                    StageNavigator.drawScrollingText(playerSprite, Strings.text(65680), -1, true);
                }

                Race.active = true;
                Race.armed = true;
                Race.panelSlide = 0;
                return;
            }

            case 5:
                levelWidth = 1920;
                rowHeight = TextMetrics.lineHeight(3);
                rowOffset = 0;
                // The credits row is wider than in the other stages because it is not narrowed by
                // the sprite-397 widths.
                playerSprite = new Canvas2(TextMetrics.screenWidth - 2 * HudRenderer.margin, rowHeight, 0);
                playerSprite.setOrigin(0, 0);
                Credits.layout();
                return;
        }
    }

    /** Runs a menu command with its parameter. */
    public static void handleCommand(int commandId, int param) {
        // Commands not listed here are ignored. Commands 9 and 10 act on whichever stage is
        // running, and most others start a mode or change saved progress.
        switch (commandId) {
            case 2:
                // The hundreds digit of `param` picks the mode, so 150 picks mode 1. Digit 0
                // starts a new variant 1 game, or opens scene 2 when reached from the menu, digit
                // 2 starts variant 2, and digit 1 starts variant 3.
                if (param / 100 == 0) {
                    if (fromMenu) {
                        HG.openScene(2);
                    } else {
                        SlotData.startNew();
                        GameMode.setVariant(1);
                        HG.beginScroll(0, 8196);
                    }
                }

                if (param / 100 == 2) {
                    GameMode.setVariant(2);
                    HG.beginScroll(0, 8196);
                }

                if (param / 100 == 1) {
                    GameMode.setVariant(3);
                    HG.beginScroll(0, 8196);
                    return;
                }
                break;

            case 3:
                return;

            case 5:
            case 6:
                HG.popScreen();
                HG.openScene(0);
                return;

            case 8:
                // Arms the second chance, which lets variant 1 change rows in the stage 3
                // navigator.
                secondChance = true;
                exitPhase = 7;
                Vibrator.vibrate(200);
                return;

            case 9:
                switch (HG.getStage()) {
                    case 0:
                        // In the ride, the checkpoint moves 50 ahead of the rider and the distance
                        // counts as done. In stage 4, the picks and percent are filled and the
                        // timer set to 1. Other stages scroll straight to id 8198.
                        checkpointX = playerX + 50;
                        checkpointDistance = distanceTotal;
                        distanceDone = distanceTotal;
                        break;
                    case 4:
                        Race.picks = Race.pickTarget;
                        Race.pickPercent = 100;
                        Race.timeLeft = 1;
                        break;
                    default:
                        HG.beginScroll(0, 8198);
                        break;
                }

                HG.popScreen();
                Vibrator.vibrate(200);
                return;

            case 10:
                switch (HG.getStage()) {
                    case 0:
                        // In the ride this raises the finish flag, so the finish slowdown in
                        // `update` records the result. In stage 4 the timer is set to 1.
                        finished = true;
                        break;
                    case 4:
                        Race.timeLeft = 1;
                        break;
                }

                HG.popScreen();
                Vibrator.vibrate(200);
                return;

            case 11:
                finished = true;
                quit = true;
                HG.popScreen();
                return;

            case 12:
                // Resumes a saved game as variant 1 in its saved world and difficulty, scrolling
                // to 8193 plus the saved stage (stage 3 gives 8196). Other stage values do
                // nothing.
                SlotData.load(false);
                GameMode.setVariant(1);
                worldIndex = SlotData.event;
                selectedDifficulty = SlotData.difficulty;
                StageNavigator.highlight = 1;
                switch (SlotData.stage) {
                    case 0:
                        HG.beginScroll(0, 8193);
                        return;
                    case 1:
                        HG.beginScroll(0, 8194);
                        return;
                    case 2:
                        HG.beginScroll(0, 8195);
                        break;
                    case 3:
                        HG.beginScroll(0, 8196);
                        return;
                    case 4:
                        HG.beginScroll(0, 8197);
                        return;
                }

                return;

            case 13:
                SlotData.startNew();
                GameMode.setVariant(1);
                StageNavigator.highlight = 1;
                HG.beginScroll(0, 8196);
                return;

            case 14:
                Tutorial.finish();
                SlotData.confirm();
                return;

            case 15:
                // Clears best scores and percents for all 21 rows, but not best times, and then
                // saves.
                for (int row = 0; row < 21; row++) {
                    Progress.bestScores[row] = -1;
                    Progress.bestPercents[row] = -1;
                }

                SlotData.confirm();
                return;

            case 16:
                // Clears save byte 0. If bytes 4 and 5 are both 0, byte 4 is set to 100. Then it
                // shows the top screen and stops all sound.
                HG.writeSaveByte(0, 0);
                if (HG.readSaveByte(4) == 0 && HG.readSaveByte(5) == 0) {
                    HG.writeSaveByte(4, 100);
                }

                HG.topScreen().show(0, false);
                Sound.stopAll();
                Sound.setLoop(0);
                return;

            case 17:
                // Clears save bytes 0, 4 and 5 and shows the top screen, leaving sound as it is.
                HG.writeSaveByte(0, 0);
                HG.writeSaveByte(4, 0);
                HG.writeSaveByte(5, 0);
                HG.topScreen().show(0, false);
                break;
        }
    }

    /** Handles a key press for the active stage. */
    public static boolean handleKey(int key) {
        // Keys are dispatched by stage: 2 and 5 are up and down, 3 and 4 are left and right, 6 is
        // select, 7 is the second action and 8 is back. Every path returns false.
        switch (HG.getStage()) {
            case 0:
                switch (key) {
                    case 2:
                        // In modes 2, 31 and 41 the up and down keys scroll the message row by
                        // half a row.
                        if (GameMode.mode() == 2 || GameMode.mode() == 31 || GameMode.mode() == 41) {
                            playerSprite.shift(-rowHeight / 2);
                        } else {
                            // Otherwise up gives a small push of 20, but only before the
                            // checkpoint, while riding, and at no more than a quarter of
                            // `topSpeed`. It also counts as a steering release.
                            if (playerX < checkpointX && !finished && !crashing && speed <= topSpeed / 4) {
                                speed += 20;
                            }

                            steerReleased = true;
                            gaugeSide = 0;
                        }
                        break;
                    case 3:
                        // Left moves the pose 0 to 1 to 2 and undoes a right lean (4 to 3 to 0).
                        // At speed 0 it cannot go past 1.
                        if (steerState == 0) {
                            steerState = 1;
                        } else if (steerState == 1) {
                            steerState = 2;
                        } else if (steerState == 3) {
                            steerState = 0;
                        } else if (steerState == 4) {
                            steerState = 3;
                        } else {
                            steerState = 2;
                        }

                        if (steerState == 2 && speed == 0) {
                            steerState = 1;
                        }

                        steerReleased = false;
                        // Repeated left presses build up `pushCount`, and a first press after a
                        // right push restarts the count at 0 with direction 1.
                        if (pushDirection == 1) {
                            pushCount++;
                        } else {
                            pushCount = 0;
                            pushDirection = 1;
                        }
                        break;
                    case 4:
                        // Right mirrors left: 0 to 3 to 4, undoing a left lean (2 to 1 to 0). At
                        // speed 0 it stops at 3.
                        if (steerState == 0) {
                            steerState = 3;
                        } else if (steerState == 3) {
                            steerState = 4;
                        } else if (steerState == 1) {
                            steerState = 0;
                        } else if (steerState == 2) {
                            steerState = 1;
                        } else {
                            steerState = 4;
                        }

                        if (steerState == 4 && speed == 0) {
                            steerState = 3;
                        }

                        steerReleased = false;
                        if (pushDirection == 2) {
                            pushCount++;
                        } else {
                            pushCount = 0;
                            pushDirection = 2;
                        }
                        break;
                    case 5:
                        if (GameMode.mode() == 2 || GameMode.mode() == 31 || GameMode.mode() == 41) {
                            playerSprite.shift(rowHeight / 2);
                        } else {
                            // Down slows the rider by `slowFactor` per mille. Above half of
                            // `topSpeed` on the ground it also sets both ram flags.
                            if (speed > topSpeed / 2 && !airborne) {
                                rammed = true;
                                rammedHard = true;
                            }

                            // The warning cue plays at most once per press, because `warned` is
                            // cleared only on release, and only when faster than a fifth of
                            // `topSpeed`.
                            if (!warned) {
                                warned = true;
                                if (speed > topSpeed / 5) {
                                    Sound.playCue(25);
                                }
                            }

                            speed = speed * slowFactor / 1000;
                            steerReleased = true;
                        }
                        break;
                    case 6:
                        // While the tutorial is shown, the first select press confirms it.
                        // `menuLocked` then blocks repeats until the key is released.
                        if (Tutorial.shown && !menuLocked) {
                            GameMode.confirmMenu();
                        } else {
                            GameMode.select();
                        }

                        menuLocked = true;
                        break;
                    case 7:
                        // In mode 2 the second key also turns on a ghost before confirming.
                        // Variant 3 uses track 3 + worldIndex, and other variants use track 0 when
                        // a record exists for that variant.
                        if (GameMode.mode() == 2) {
                            if (GameMode.variant() == 3) {
                                ghostActive = true;
                                ghostPosition = Replay.positionAt(ghostTrack = 3 + worldIndex, progress);
                                TrackLayout.setMarker(9);
                            } else if (Replay.hasRecord(0 + selectedDifficulty - 2, GameMode.variant())) {
                                ghostActive = true;
                                ghostTrack = 0;
                                ghostPosition = Replay.positionAt(0, progress);
                                TrackLayout.setMarker(9);
                            }

                            GameMode.confirmMenu();
                        } else if (Tutorial.shown && !menuLocked) {
                            GameMode.confirmMenu();
                        } else if (GameMode.mode() != 31 && GameMode.mode() != 41) {
                            GameMode.select();
                            menuLocked = true;
                        } else {
                            GameMode.confirmMenu();
                        }
                        break;
                    case 8:
                        // Back drops the ghost choice in mode 2, rides again in mode 31, and
                        // otherwise opens scene 4.
                        if (GameMode.mode() == 2) {
                            ghostActive = false;
                            GameMode.confirmMenu();
                        } else if (GameMode.mode() == 31) {
                            GameMode.rideAgain();
                        } else {
                            HG.openScene(5);
                        }
                }
                break;

            case 1:
                switch (key) {
                    case 2:
                        if (Grid.detailOpen) {
                            playerSprite.shift(-rowHeight / 2);
                        } else if (Grid.moveCooldown <= 0) {
                            Grid.moveCooldown = 3;
                            Grid.upArrowTimer = 2;
                            if (--Grid.cursorRow < 0) {
                                Grid.cursorRow++;
                                if (--Grid.scrollRow < 0) {
                                    Grid.scrollRow++;
                                }
                            }

                            Grid.updateSelection();
                        }
                        break;
                    case 3:
                        if (Grid.moveCooldown <= 0 && !Grid.detailOpen) {
                            Grid.leftArrowTimer = 2;
                            Grid.moveCooldown = 3;
                            Grid.dirty = true;
                            // Left and right cycle the choice in column 2 of the current row
                            // between 0 and column 1 minus 1. For example, 4 options allow 0 to 3.
                            // The change is applied on the next `update`.
                            if (Grid.cells[Grid.cursorRow + Grid.scrollRow][2] > 0) {
                                Grid.cells[Grid.cursorRow + Grid.scrollRow][2]--;
                            }

                            Grid.updateSelection();
                        }
                        break;
                    case 4:
                        if (Grid.moveCooldown <= 0 && !Grid.detailOpen) {
                            Grid.rightArrowTimer = 2;
                            Grid.moveCooldown = 3;
                            Grid.dirty = true;
                            if (Grid.cells[Grid.cursorRow + Grid.scrollRow][2] < Grid.cells[Grid.cursorRow + Grid.scrollRow][1] - 1) {
                                Grid.cells[Grid.cursorRow + Grid.scrollRow][2]++;
                            }

                            Grid.updateSelection();
                        }
                        break;
                    case 5:
                        if (Grid.detailOpen) {
                            playerSprite.shift(rowHeight / 2);
                        } else if (Grid.moveCooldown <= 0) {
                            Grid.updateSelection();
                            Grid.moveCooldown = 3;
                            Grid.downArrowTimer = 2;
                            // At the last visible row the list scrolls instead. `scrollRow` stops
                            // at rowCount - visibleRows.
                            if (++Grid.cursorRow >= Grid.visibleRows) {
                                Grid.cursorRow--;
                                if (++Grid.scrollRow > Grid.rowCount - Grid.visibleRows) {
                                    Grid.scrollRow--;
                                }
                            }

                            Grid.updateSelection();
                        }
                        break;
                    case 6:
                        // `inputLatch` allows one select per press until release. A closed panel
                        // opens on the current choice, locked. The next press unlocks it and sets
                        // the detail value to 1000, another arms the confirm, and a last press
                        // closes it.
                        if (!Grid.inputLatch) {
                            Grid.inputLatch = true;
                            if (Grid.detailOpen) {
                                if (Grid.detailLocked) {
                                    Grid.detailLocked = false;
                                    Grid.detailValue = 1000;
                                } else if (Grid.confirmPending) {
                                    Grid.confirmPending = false;
                                    Grid.detailOpen = false;
                                    Grid.detailValue = 0;
                                } else {
                                    Grid.confirmPending = true;
                                }
                            } else {
                                Grid.showDetail(
                                        playerSprite,
                                        Grid.cells[Grid.cursorRow + Grid.scrollRow][0],
                                        Grid.choices[Grid.cursorRow + Grid.scrollRow][Grid.cells[Grid.cursorRow + Grid.scrollRow][2]]);
                                Grid.detailLocked = true;
                                Grid.detailOpen = true;
                                Grid.detailValue = 0;
                            }
                        }
                        break;
                    case 7:
                        if (!Grid.inputLatch) {
                            Grid.inputLatch = true;
                            if (Grid.detailOpen) {
                                Grid.detailOpen = false;
                                Grid.detailLocked = false;
                                Grid.confirmPending = false;
                                Grid.detailValue = 0;
                            } else if (healthPercent <= 80) {
                                if (GameMode.variant() == 1) {
                                    SlotData.stage = 4;
                                    SlotData.confirm();
                                }

                                HG.beginScroll(0, 8197);
                            } else {
                                StageNavigator.drawScrollingText(playerSprite, Strings.text(65639), -1, true);
                                Grid.detailLocked = true;
                                Grid.detailOpen = true;
                                Grid.detailValue = 0;
                                Sound.playCue(27);
                            }
                        }
                        break;
                    case 8:
                        // Back first closes an open detail panel, and only a second press leaves
                        // for scene 4.
                        if (!Grid.inputLatch) {
                            Grid.inputLatch = true;
                            if (Grid.detailOpen) {
                                Grid.detailOpen = false;
                                Grid.detailLocked = false;
                                Grid.confirmPending = false;
                                Grid.detailValue = 0;
                            } else {
                                HG.openScene(4);
                            }
                        }
                }
                break;

            case 2:
                switch (key) {
                    case 2:
                        if (Thresholds.active) {
                            playerSprite.shift(-rowHeight / 2);
                        }
                        break;
                    case 5:
                        if (Thresholds.active) {
                            playerSprite.shift(rowHeight / 2);
                        }
                        break;
                    case 6:
                        // One select per press while `Thresholds` is not busy. The page is driven
                        // to its end with `progressPerMille` at 1000.
                        if (!Thresholds.busy) {
                            Thresholds.busy = true;
                            Thresholds.advance();
                            // A step of 1 is skipped with a second advance.
                            if (Thresholds.steps[Thresholds.cursor] == 1) {
                                Thresholds.advance();
                            }

                            SceneRenderer.progressPerMille = 1000;
                        }
                        break;
                    case 7:
                        if (!Thresholds.busy) {
                            Thresholds.busy = true;
                            // The second key advances twice when the current step is 99 or more.
                            // Otherwise it sets all four steps to 2, moves to step 3, advances,
                            // and starts a timer of level * 4.
                            if (Thresholds.steps[Thresholds.cursor] >= 99) {
                                Thresholds.advance();
                                Thresholds.advance();
                            } else {
                                for (int i = 0; i < 4; i++) {
                                    Thresholds.steps[i] = 2;
                                }

                                Thresholds.cursor = 3;
                                Thresholds.advance();
                                Thresholds.timeLeft = Thresholds.level << 2;
                                Thresholds.timeStart = Thresholds.level << 2;
                            }

                            SceneRenderer.progressPerMille = 1000;
                        }
                        break;
                    case 8:
                        HG.openScene(4);
                }
                break;

            case 3:
                switch (key) {
                    case 2:
                        if (StageNavigator.pendingExit) {
                            playerSprite.shift(-rowHeight / 2);
                        } else if (StageNavigator.keyCooldown <= 0) {
                            StageNavigator.keyCooldown = 3;
                            if (--StageNavigator.highlight < 0) {
                                StageNavigator.highlight++;
                            }

                            if (StageNavigator.highlight >= 1 && StageNavigator.highlight <= 3) {
                                StageNavigator.selectedColumn = StageNavigator.highlight - 1;
                            }
                        }
                        break;
                    case 3:
                        // Left steps the row or menu entry down, depending on the highlight and
                        // variant. Variant 1 may change them only after the second chance.
                        if (StageNavigator.keyCooldown <= 0 && !StageNavigator.pendingExit) {
                            StageNavigator.extraCounter = 2;
                            StageNavigator.keyCooldown = 3;
                            if (StageNavigator.highlight == 0) {
                                if (GameMode.variant() == 2) {
                                    StageNavigator.selectedRow--;
                                    StageNavigator.drawIndicators(false);
                                } else if (GameMode.variant() != 1 || secondChance) {
                                    StageNavigator.menuIndex = --StageNavigator.selectedRow;
                                    StageNavigator.drawIndicators(false);
                                }
                            }

                            if (StageNavigator.highlight >= 1 && StageNavigator.highlight <= 3 && (GameMode.variant() != 1 || secondChance)) {
                                StageNavigator.selectedRow--;
                                StageNavigator.selectedColumn = StageNavigator.highlight - 1;
                                if (GameMode.variant() != 2) {
                                    StageNavigator.menuIndex = StageNavigator.selectedRow;
                                }

                                StageNavigator.drawIndicators(false);
                            }

                            if (StageNavigator.highlight == 4) {
                                if (GameMode.variant() == 2) {
                                    StageNavigator.menuIndex--;
                                    StageNavigator.drawIndicators(false);
                                } else if (GameMode.variant() != 1 || secondChance) {
                                    StageNavigator.menuIndex = --StageNavigator.selectedRow;
                                    StageNavigator.drawIndicators(false);
                                }
                            }
                        }
                        break;
                    case 4:
                        // Right mirrors left, stepping the row or menu entry up under the same
                        // variant rules.
                        if (StageNavigator.keyCooldown <= 0 && !StageNavigator.pendingExit) {
                            StageNavigator.pendingCode = 2;
                            StageNavigator.keyCooldown = 3;
                            if (StageNavigator.highlight == 0) {
                                if (GameMode.variant() == 2) {
                                    StageNavigator.selectedRow++;
                                    StageNavigator.drawIndicators(false);
                                } else if (GameMode.variant() != 1 || secondChance) {
                                    StageNavigator.menuIndex = ++StageNavigator.selectedRow;
                                    StageNavigator.drawIndicators(false);
                                }
                            }

                            if (StageNavigator.highlight >= 1 && StageNavigator.highlight <= 3 && (GameMode.variant() != 1 || secondChance)) {
                                StageNavigator.selectedRow++;
                                StageNavigator.selectedColumn = StageNavigator.highlight - 1;
                                if (GameMode.variant() != 2) {
                                    StageNavigator.menuIndex = StageNavigator.selectedRow;
                                }

                                StageNavigator.drawIndicators(false);
                            }

                            if (StageNavigator.highlight == 4) {
                                if (GameMode.variant() == 2) {
                                    StageNavigator.menuIndex++;
                                    StageNavigator.drawIndicators(false);
                                } else if (GameMode.variant() != 1 || secondChance) {
                                    StageNavigator.menuIndex = ++StageNavigator.selectedRow;
                                    StageNavigator.drawIndicators(false);
                                }
                            }
                        }
                        break;
                    case 5:
                        if (StageNavigator.pendingExit) {
                            playerSprite.shift(rowHeight / 2);
                        } else if (StageNavigator.keyCooldown <= 0) {
                            StageNavigator.keyCooldown = 3;
                            if (++StageNavigator.highlight >= 5) {
                                StageNavigator.highlight--;
                            }

                            if (StageNavigator.highlight >= 1 && StageNavigator.highlight <= 3) {
                                StageNavigator.selectedColumn = StageNavigator.highlight - 1;
                            }
                        }
                        break;
                    case 6:
                        // Select works once per press. With a message open, the first press starts
                        // its fade (timer 1000), the next press marks fading out, and a third
                        // closes it.
                        if (!StageNavigator.active) {
                            StageNavigator.active = true;
                            if (StageNavigator.pendingExit) {
                                if (StageNavigator.showingMessage) {
                                    StageNavigator.showingMessage = false;
                                    StageNavigator.fadeTimer = 1000;
                                } else if (StageNavigator.fadingOut) {
                                    StageNavigator.fadingOut = false;
                                    StageNavigator.pendingExit = false;
                                    StageNavigator.fadeTimer = 0;
                                } else {
                                    StageNavigator.fadingOut = true;
                                }
                            } else {
                                // On the column rows, the first press picks the column and a
                                // second press on the same column commits it.
                                if (StageNavigator.highlight >= 1 && StageNavigator.highlight <= 3) {
                                    if (StageNavigator.selectedColumn == StageNavigator.highlight - 1) {
                                        StageNavigator.commitSelection();
                                    } else {
                                        StageNavigator.selectedColumn = StageNavigator.highlight - 1;
                                    }
                                }

                                // Row 0 shows text 43 plus the row, and row 4 shows text 105 plus
                                // the menu entry, each opening a message.
                                if (StageNavigator.highlight == 0) {
                                    StageNavigator.drawScrollingText(playerSprite, Strings.text(43 + StageNavigator.selectedRow), -1, true);
                                    StageNavigator.pendingExit = true;
                                    StageNavigator.showingMessage = true;
                                }

                                if (StageNavigator.highlight == 4) {
                                    StageNavigator.drawScrollingText(playerSprite, Strings.text(105 + StageNavigator.menuIndex), -1, true);
                                    StageNavigator.pendingExit = true;
                                    StageNavigator.showingMessage = true;
                                }
                            }
                        }
                        break;
                    case 7:
                        // The second key and back close an open message. With none open, the
                        // second key commits and back opens screen 0 and scene 1.
                        if (StageNavigator.pendingExit) {
                            StageNavigator.pendingExit = false;
                            StageNavigator.showingMessage = false;
                            StageNavigator.fadingOut = false;
                            StageNavigator.fadeTimer = 0;
                        } else {
                            StageNavigator.commitSelection();
                        }
                        break;
                    case 8:
                        if (StageNavigator.pendingExit) {
                            StageNavigator.pendingExit = false;
                            StageNavigator.showingMessage = false;
                            StageNavigator.fadingOut = false;
                            StageNavigator.fadeTimer = 0;
                        } else {
                            HG.pushScreen(new Screen(0));
                            HG.openScene(1);
                        }
                }
                break;

            case 4:
                switch (key) {
                    case 2:
                        // While the panel is open, up and down scroll it. Otherwise the four
                        // direction keys pick cars 0 to 3 under a two-frame cooldown, and car 3
                        // only when there are more than three.
                        if (Race.active) {
                            playerSprite.shift(-rowHeight / 2);
                        } else if (Race.cooldown <= 0) {
                            Race.cooldown = 2;
                            Race.choose(0);
                        }
                        break;
                    case 3:
                        if (Race.cooldown <= 0 && !Race.active) {
                            Race.cooldown = 2;
                            Race.choose(1);
                        }
                        break;
                    case 4:
                        if (Race.cooldown <= 0 && !Race.active) {
                            Race.cooldown = 2;
                            Race.choose(2);
                        }
                        break;
                    case 5:
                        if (Race.active) {
                            playerSprite.shift(rowHeight / 2);
                        } else if (Race.cooldown <= 0) {
                            Race.cooldown = 2;
                            if (Race.count() > 3) {
                                Race.choose(3);
                            }
                        }
                        break;
                    case 6:
                        // With the panel open, the first press slides it (1000), the next arms the
                        // confirm, and a third closes it and then resets or retries.
                        if (!Race.pressed) {
                            Race.pressed = true;
                            if (Race.active) {
                                if (Race.armed) {
                                    Race.armed = false;
                                    Race.panelSlide = 1000;
                                } else if (Race.confirm) {
                                    Race.confirm = false;
                                    Race.active = false;
                                    Race.panelSlide = 0;
                                    if (Race.pendingReset) {
                                        Race.reset();
                                    } else {
                                        Race.retry();
                                    }
                                } else {
                                    Race.confirm = true;
                                }
                            }
                        }
                        break;
                    case 7:
                        // Unless locked, the second key closes an open panel and retries. A
                        // pending reset then runs even when the panel was closed.
                        if (!Race.locked && Race.active) {
                            Race.active = false;
                            Race.armed = false;
                            Race.confirm = false;
                            Race.panelSlide = 0;
                            Race.retry();
                        }

                        if (Race.pendingReset) {
                            Race.reset();
                        }
                        break;
                    case 8:
                        HG.openScene(4);
                }
                break;

            case 5:
                switch (key) {
                    case 7:
                        HG.openScene(0);
                        break;
                    case 8:
                        HG.openScene(4);
                }
                break;
        }

        return false;
    }

    /** Clears the pressed-key state of the active stage. */
    public static boolean resetState() {
        // Clears the latches set by key presses so the next press acts again. It also marks
        // steering as released in the ride, letting the pose and push decay.
        switch (HG.getStage()) {
            case 0:
                steerReleased = true;
                menuLocked = false;
                warned = false;
                gaugeSide = 0;
                break;
            case 1:
                Grid.moveCooldown = 0;
                Grid.inputLatch = false;
                break;
            case 2:
                Thresholds.busy = false;
                break;
            case 3:
                StageNavigator.keyCooldown = 0;
                StageNavigator.active = false;
        }

        return false;
    }

    /** Handles a pointer event; a release resets the input state. */
    public static boolean processInput(int x, int y, boolean released) {
        // A release ends the gesture through `resetInput` and reports false. A press is passed to
        // `Pointer` with the current stage.
        boolean handled = false;
        if (released) {
            resetInput();
        } else {
            handled = Pointer.pressed(HG.getStage(), x, y);
        }

        return handled;
    }

    public static boolean checkInput(int x, int y) {
        return Pointer.pressed(HG.getStage(), x, y);
    }

    /**
     * Drags go to `Pointer` and are never reported as handled.
     */
    public static boolean forwardInput(int x, int y) {
        Pointer.dragged(HG.getStage(), x, y);
        return false;
    }

    /** Ends a pointer gesture; a short tap outside gameplay counts as the select key. */
    public static void resetInput() {
        // Counts as a tap when the drag had fewer than 5 events and moved less than 20 in x plus y
        // (for example 8 and 9), outside the ride. The tap is replayed as the select key.
        if (Pointer.dragging
                && Pointer.dragCount < 5
                && Math.abs(Pointer.curY - Pointer.startY) + Math.abs(Pointer.curX - Pointer.startX) < 20
                && HG.getStage() != 0) {
            HG.handleKey(6, false, false);
        }

        // Then the same latches as `resetState` are cleared, and the drag ends.
        switch (HG.getStage()) {
            case 0:
                steerReleased = true;
                menuLocked = false;
                warned = false;
                gaugeSide = 0;
                break;
            case 1:
                Grid.moveCooldown = 0;
                Grid.inputLatch = false;
                break;
            case 2:
                Thresholds.busy = false;
                break;
            case 3:
                StageNavigator.keyCooldown = 0;
                StageNavigator.active = false;
        }

        Pointer.dragging = false;
    }

    /** Opens scene 6 when the entered code matches. */
    public static void checkCode(long code) {
        // Only an exact match opens scene 6 and unpauses. Any other code is ignored.
        if (code == 4461367L) {
            HG.openScene(6);
            HG.setPaused(false);
        }
    }

    /** Draws the active stage. */
    public static void paint(Graphics graphics) {
        // Draws the stage `update` advanced. Only stages 0 to 5 draw, and each clears the backdrop
        // first.
        switch (HG.getStage()) {
            case 0: {
                TextMetrics.fillBackdrop(graphics, 0);
                // Walks forward from `pathIndex` to the last point still before the far edge of
                // the view. For example, points at 100, 200 and 300 with the edge at 250 give two
                // steps, and `pathIndex` moves to the point at 200.
                int nextPos = TrackLayout.positionAt(TrackLayout.points[pathIndex]);

                int pathSteps;
                for (pathSteps = 0;
                        nextPos < playerX + HudRenderer.terrainY[viewHeight - 1] && nextPos != -1;
                        nextPos = TrackLayout.positionAt(TrackLayout.points[pathIndex + pathSteps])) {
                    pathSteps++;
                }

                if (nextPos != -1) {
                    pathIndex += pathSteps - 1;
                } else {
                    pathIndex = -1;
                }

                HudRenderer.drawScene(graphics, cameraX, playerX, levelWidth, pathIndex, cursorIndex);
                // The next frame walks again from the first point.
                if (pathIndex < 0) {
                    pathIndex = 0;
                }

                // After the checkpoint in modes 30 to 32 with highlighting on, the status bar gets
                // 1000 as its fourth argument. Otherwise it gets 0. The percent needs a non-zero
                // `distanceTotal`.
                if (passedCheckpoint && HudRenderer.highlightEnabled && (GameMode.mode() >= 30 && GameMode.mode() <= 32)) {
                    if (GameMode.mode() <= 32) {
                        HudRenderer.drawStatusBar(graphics, progress, distanceDone * 100 / distanceTotal, 1000, 341);
                    } else {
                        HudRenderer.drawStatusBar(graphics, progress, distanceDone * 100 / distanceTotal, GameMode.panelSlide, 341);
                    }
                } else {
                    HudRenderer.drawStatusBar(graphics, progress, distanceDone * 100 / distanceTotal, 0, 341);
                }

                if (pendingMessage > 0) {
                    HudRenderer.drawFadeOut(graphics, pendingMessage);
                }

                // After the start phase or a finish, modes 30 to 32 and 40 to 42 show the
                // scoreboard with the flag true or false. Other modes show the selected player row
                // when it is below `highlightEnd`.
                if (progress >= 10 || finished) {
                    if (GameMode.mode() >= 30 && GameMode.mode() <= 32) {
                        HudRenderer.drawScoreboard(graphics, GameMode.panelSlide, HudRenderer.panelTop, true);
                    } else if (GameMode.mode() >= 40 && GameMode.mode() <= 42) {
                        HudRenderer.drawScoreboard(graphics, GameMode.panelSlide, HudRenderer.panelTop, false);
                    } else if (selectedSlot >= 0 && selectedSlot < highlightEnd) {
                        HudRenderer.drawPlayerList(graphics, 2, selectedSlot, selectedSlot);
                    }
                } else if (!cruising) {
                    // Before cruising starts, the power meter's flag is true when a ghost record
                    // exists for the variant or the tutorial is shown.
                    if (GameMode.variant() == 3 && Replay.hasRecord(3 + worldIndex, GameMode.variant())
                            || (GameMode.variant() == 1 || GameMode.variant() == 2) && Replay.hasRecord(0 + selectedDifficulty - 2, GameMode.variant())
                            || Tutorial.shown) {
                        HudRenderer.drawPowerMeter(graphics, GameMode.panelSlide, true);
                    } else {
                        HudRenderer.drawPowerMeter(graphics, GameMode.panelSlide, false);
                    }
                }
                break;
            }

            case 1:
                TextMetrics.fillBackdrop(graphics, 0);
                Banner.draw(graphics);
                if (Grid.detailOpen) {
                    HudRenderer.drawBottomPanel(graphics, Grid.detailValue, false, false);
                }
                break;

            case 2:
                TextMetrics.fillBackdrop(graphics, 0);
                SceneRenderer.drawScene(graphics);
                if (Thresholds.active) {
                    HudRenderer.drawBottomPanel(graphics, Thresholds.panelSlide, false, false);
                }
                break;

            case 3:
                TextMetrics.fillBackdrop(graphics, 0);
                Results.draw(graphics);
                if (StageNavigator.pendingExit) {
                    HudRenderer.drawBottomPanel(graphics, StageNavigator.fadeTimer, false, false);
                }
                break;

            case 4: {
                TextMetrics.fillBackdrop(graphics, 0);
                graphics.setColor(0, 0, 255);
                Effects.drawSky(graphics, 0, Layout.bandY + 75, 150, false, worldIndex / 3, true, true, true, false);
                int horizonY = Layout.bandY;
                // Fades the ground toward the bottom, reaching 125 at the last row or 120 while
                // hints are shown.
                int fadeRange = 125;
                if (!Race.hideHints) {
                    fadeRange -= 5;
                }

                // Ground gradient below the horizon, with a reflection band every 8 rows
                for (int row = 0; row <= TextMetrics.screenHeight - Layout.bandY; row++) {
                    // Every eighth row uses the first colour triple of the world's 36-entry
                    // palette group unchanged. Other rows mix it with the triple at offset 18,
                    // paired with 31 - stripe and stripe.
                    int stripe;
                    int baseColor;
                    if ((stripe = row % 8) == 0) {
                        baseColor = (HudRenderer.palette[12 + worldIndex / 3 * 36] << 16) + (HudRenderer.palette[12 + worldIndex / 3 * 36 + 1] << 8)
                                + HudRenderer.palette[12 + worldIndex / 3 * 36 + 2];
                    } else {
                        baseColor = HudRenderer.mixColor(
                                HudRenderer.palette[12 + worldIndex / 3 * 36],
                                HudRenderer.palette[12 + worldIndex / 3 * 36 + 1],
                                HudRenderer.palette[12 + worldIndex / 3 * 36 + 2],
                                31 - stripe,
                                HudRenderer.palette[18 + worldIndex / 3 * 36],
                                HudRenderer.palette[18 + worldIndex / 3 * 36 + 1],
                                HudRenderer.palette[18 + worldIndex / 3 * 36 + 2],
                                stripe);
                    }

                    // Alpha grows with the row: the first row gets 0, and the last row gets the
                    // full `fadeRange`.
                    int shaded = HudRenderer.toAlphaColor(
                            HudRenderer.red(baseColor),
                            HudRenderer.green(baseColor),
                            HudRenderer.blue(baseColor),
                            fadeRange * row / (TextMetrics.screenHeight - Layout.bandY));
                    int color;
                    // Stripe rows blend the shaded colour with the triple at offset 15. Other rows
                    // blend it with a mix of triples 15 and 21. Both use the row and its distance
                    // from the horizon.
                    if (stripe == 0) {
                        color = HudRenderer.mixColor(
                                HudRenderer.red(shaded),
                                HudRenderer.green(shaded),
                                HudRenderer.blue(shaded),
                                row,
                                HudRenderer.palette[15 + worldIndex / 3 * 36],
                                HudRenderer.palette[15 + worldIndex / 3 * 36 + 1],
                                HudRenderer.palette[15 + worldIndex / 3 * 36 + 2],
                                horizonY - row);
                    } else {
                        int reflection = HudRenderer.mixColor(
                                HudRenderer.palette[15 + worldIndex / 3 * 36],
                                HudRenderer.palette[15 + worldIndex / 3 * 36 + 1],
                                HudRenderer.palette[15 + worldIndex / 3 * 36 + 2],
                                31 - stripe,
                                HudRenderer.palette[21 + worldIndex / 3 * 36],
                                HudRenderer.palette[21 + worldIndex / 3 * 36 + 1],
                                HudRenderer.palette[21 + worldIndex / 3 * 36 + 2],
                                stripe);
                        color = HudRenderer.mixColor(
                                HudRenderer.red(shaded),
                                HudRenderer.green(shaded),
                                HudRenderer.blue(shaded),
                                row,
                                HudRenderer.red(reflection),
                                HudRenderer.green(reflection),
                                HudRenderer.blue(reflection),
                                horizonY - row);
                    }

                    graphics.setColor(color);
                    graphics.drawLine(0, row + Layout.bandY, TextMetrics.screenWidth, row + Layout.bandY);
                }

                graphics.setColor(52, 63, 87);
                graphics.drawLine(0, Layout.bandY, TextMetrics.screenWidth, Layout.bandY);
                // The two copies of sprite 673 stand a quarter of the screen in from each edge,
                // the left copy drawn with frame argument 512.
                TextMetrics.drawSprite(graphics, Layout.edgeX - TextMetrics.spriteWidth(673, 0), Layout.bandY - 30, 673, 512, 0);
                TextMetrics.drawSprite(graphics, TextMetrics.screenWidth - Layout.edgeX, Layout.bandY - 30, 673, 0, 0);

                for (int i = 0; i < Race.count(); i++) {
                    int figure;
                    // With hints shown, cars blink in a 2-on 2-off rhythm after `blinkOrigin`. In
                    // the on frames, cars on the less crowded side (a tie counts side 1 as less
                    // crowded) get figure 0 and the rest figure 1. Off frames draw figure 1, and
                    // hidden hints draw figure 0.
                    if (!Race.hideHints) {
                        if (Race.frameCount > blinkOrigin && (Race.frameCount - blinkOrigin) % 4 < 2) {
                            int leftCount = 0;
                            int rightCount = 0;

                            for (int k = 0; k < Race.count(); k++) {
                                if (Race.cars[k][2] == 0) {
                                    leftCount++;
                                }

                                if (Race.cars[k][2] == 1) {
                                    rightCount++;
                                }
                            }

                            if (leftCount >= rightCount) {
                                if (Race.cars[i][2] == 1) {
                                    figure = 0;
                                } else {
                                    figure = 1;
                                }
                            } else if (Race.cars[i][2] == 0) {
                                figure = 0;
                            } else {
                                figure = 1;
                            }
                        } else {
                            figure = 1;
                        }
                    } else {
                        figure = 0;
                    }

                    TextMetrics.drawSprite(graphics, Race.cars[i][0], Race.cars[i][1], 672, figure, 3);
                    TextMetrics.drawSprite(graphics, Race.cars[i][0], Race.cars[i][1] - 3, figure + 670, i, 3);
                    // Registers tap regions for each car: a 60 by 180 column above it and a 108 by
                    // 48 pedestal around its base.
                    Pointer.drawSlot(Pointer.COLUMN_REGION + i, Race.cars[i][0] - 30, Race.cars[i][1] - 180, 60, 180);
                    Pointer.drawSlot(Pointer.PEDESTAL_REGION + i, Race.cars[i][0] - 54, Race.cars[i][1] - 24, 108, 48);
                    Effects.drawFigure(graphics, Race.cars[i][0], Race.cars[i][1], i, true);
                    int depth;
                    // A depth of 0 or more draws three sprites above the car, spread wider and
                    // higher for smaller depths. Depth 2 uses frame 64, the centre sprite 180 up,
                    // and the side sprites 72 across and 144 up.
                    if ((depth = Race.cars[i][3]) >= 0) {
                        int fade = 6 - depth;
                        TextMetrics.drawSprite(graphics, Race.cars[i][0], Race.cars[i][1] - (8 - depth) * 10 * 6 / 2, 675, fade << 4, 3);
                        TextMetrics.drawSprite(graphics, Race.cars[i][0] - (8 - depth << 2) * 6 / 2, Race.cars[i][1] - (8 - depth << 3) * 6 / 2, 675, fade << 4, 3);
                        TextMetrics.drawSprite(graphics, Race.cars[i][0] + (8 - depth << 2) * 6 / 2, Race.cars[i][1] - (8 - depth << 3) * 6 / 2, 675, fade << 4, 3);
                    }
                }

                Effects.drawOverlay(graphics, -1, 2);
                // With hints shown, the percent on the status bar blinks, visible three frames out
                // of six of the timer.
                if (Race.hideHints || Race.timeLeft % 6 < 3) {
                    HudRenderer.drawStatusBar(graphics, Race.timeLeft, Race.pickPercent, 0, 669);
                } else {
                    HudRenderer.drawStatusBar(graphics, Race.timeLeft, -1, 0, 669);
                }

                if (Race.active) {
                    HudRenderer.drawBottomPanel(graphics, Race.panelSlide, true, false);
                }
                break;
            }

            case 5: {
                TextMetrics.fillBackdrop(graphics, 0);
                Effects.drawSky(graphics, 0, TextMetrics.screenHeight + (Credits.scrollY << 1) / 6, Credits.alpha, false, worldIndex / 3, true, true, false, true);

                // Draws each of the 25 credit particles whose depth is from 0 to 6. Rows 0 and 1
                // of `positions` hold x and y, and row 2 holds the depth that sets frame and
                // spread.
                for (int i = 0; i < 25; i++) {
                    int depth = Credits.positions[2][i];
                    int fade = 6 - depth;
                    if (Credits.positions[2][i] >= 0 && fade < 7 && fade >= 0) {
                        TextMetrics.drawSprite(
                                graphics,
                                Credits.positions[0][i],
                                Credits.positions[1][i] - (8 - depth << 2) * 6 / 2,
                                675,
                                fade << 4,
                                3);
                        TextMetrics.drawSprite(
                                graphics,
                                Credits.positions[0][i] - (2 - depth << 1) * 6 / 2,
                                Credits.positions[1][i] - (10 - depth) * 5 * 6 / 2,
                                675,
                                fade << 4,
                                3);
                        TextMetrics.drawSprite(
                                graphics,
                                Credits.positions[0][i] + (2 - depth << 1) * 6 / 2,
                                Credits.positions[1][i] - (9 - depth) * 6 * 6 / 2,
                                675,
                                fade << 4,
                                3);
                    }
                }

                // The credits text row is drawn at a third of the screen height, after the
                // particles.
                playerSprite.draw(graphics, HudRenderer.margin, TextMetrics.screenHeight / 3, 20);
                Effects.drawOverlay(graphics, 1, 2);
                break;
            }
        }
    }

    public static int getValue(int stateId) {
        // State 0 answers 10, and every other state answers 0.
        int value = 0;

        switch (stateId) {
            case 0:
                value = 10;
        }

        return value;
    }

    /** Draws the loading progress bar with its caption. */
    private static void drawBar(Graphics graphics, int percent, int offset) {
        // The bar is two thirds of the screen wide and centred. A 240-wide screen gives a 160-wide
        // bar at x 40, filled 80 at 50 percent. `offset` moves the bar and its caption band down
        // together.
        int barWidth = TextMetrics.screenWidth * 2 / 3;
        int barX = (TextMetrics.screenWidth - barWidth) / 2;
        int fill = barWidth * percent / 100;
        int topY = TextMetrics.spriteHeight(0, 0);
        int areaH = TextMetrics.screenHeight - topY;
        int fontH = TextMetrics.lineHeight(1);
        int labelY = topY + (areaH - fontH / 2) / 2 - 5 + offset;
        int barY = topY + (areaH + fontH / 2) / 2 + offset;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(barX - 4, labelY - 4, barWidth + 8, 13);
        graphics.fillRect(2, barY - 2, TextMetrics.screenWidth - 4, TextMetrics.lineHeight(1) + 4);
        graphics.setColor(16777215);
        graphics.drawRect(2, barY - 2, TextMetrics.screenWidth - 5, TextMetrics.lineHeight(1) + 3);
        graphics.setColor(14824006);
        graphics.drawRect(barX - 2, labelY - 2, barWidth + 3, 8);
        graphics.fillRect(barX, labelY, fill, 5);
        String label = Strings.text(89);
        TextMetrics.drawText(graphics, TextMetrics.screenWidth / 2, barY, label, 1, 17, 1, 16777215, 14824006);
    }

    /** Draws the checkerboard cross-fade pattern for a transition. */
    private static void drawFade(Graphics graphics, int value, int total, int mode) {
        // Maps `value` to 0..750. The light cells grow first, and the dark cells start 250 later.
        // Each cell count is `scaled` / 50 up to a 10 by 10 grid, and each cell size is a share of
        // 0..500.
        int scaled = value * 750 / total;
        int dotsA = scaled / 50;
        int dotsB = (scaled - 250) / 50;
        int shadeA;
        int shadeB;
        // Mode 1 lets the light cells lead, and any other mode lets the dark cells lead. For
        // example, `value` 375 of 750 in mode 1 gives 7 light columns at 75% size and dark cells
        // at 25%.
        if (mode == 1) {
            shadeA = scaled;
            shadeB = scaled - 250;
        } else {
            shadeA = scaled - 250;
            shadeB = scaled;
        }

        if (shadeA > 500) {
            shadeA = 500;
        }

        if (shadeB > 500) {
            shadeB = 500;
        }

        if (shadeA < 0) {
            shadeA = 0;
        }

        if (shadeB < 0) {
            shadeB = 0;
        }

        if (dotsA > 10) {
            dotsA = 10;
        }

        if (dotsB > 10) {
            dotsB = 10;
        }

        // Light cells sit where col + row is even, shading from 255 down by 5 per step.
        if (dotsA > 0) {
            for (int col = 0; col < dotsA; col++) {
                for (int row = 0; row < dotsA; row++) {
                    if ((col + row) % 2 == 0) {
                        graphics.setColor(255 - col * 5 - row * 5, 255 - col * 5 - row * 5, 255 - col * 5 - row * 5);
                        graphics.fillRect(
                                0 + TextMetrics.screenWidth * col / 10,
                                0 + TextMetrics.screenHeight * row / 10,
                                TextMetrics.screenWidth / 10 * shadeA / 500 + 1,
                                TextMetrics.screenHeight / 10 * shadeA / 500 + 1);
                    }
                }
            }
        }

        // Dark cells fill the odd places, brightening by 5 per step. Below 250, the dark count is
        // negative and nothing is drawn.
        if (dotsB > 0) {
            for (int col = 0; col < dotsB; col++) {
                for (int row = 0; row < dotsA; row++) {
                    if ((col + row) % 2 == 1) {
                        graphics.setColor(0 + col * 5 + row * 5, 0 + col * 5 + row * 5, 0 + col * 5 + row * 5);
                        graphics.fillRect(
                                0 + TextMetrics.screenWidth * col / 10,
                                0 + TextMetrics.screenHeight * row / 10,
                                TextMetrics.screenWidth / 10 * shadeB / 500 + 1,
                                TextMetrics.screenHeight / 10 * shadeB / 500 + 1);
                    }
                }
            }
        }
    }

    /** Draws a transition frame; only mode 0 draws anything. */
    public static void drawTransition(Graphics graphics, int mode, int value, int total, int fadeMode) {
        switch (mode) {
            case 0:
                drawFade(graphics, value, total, fadeMode);
                // The bar slides up as the transition runs. `value` 0 places it a full screen
                // height down, and `value` equal to `total` places it at rest.
                drawBar(graphics, 0, TextMetrics.screenHeight - value * TextMetrics.screenHeight / total);
        }
    }

    /** Draws the full-screen loading message. */
    public static void drawLoading(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, TextMetrics.screenWidth, TextMetrics.screenHeight);
        // A full 750 of 750 covers the whole 10 by 10 grid before the message is drawn over it.
        drawFade(graphics, 750, 750, 0);
        String[] lines = Strings.wrap(Strings.text(96) + "\n", TextMetrics.font(1), TextMetrics.screenWidth - 10);
        int topY = TextMetrics.spriteHeight(0, 0);
        int areaH = TextMetrics.screenHeight - topY;
        int lineStep = TextMetrics.lineHeight(1) + 6;
        int y = topY + (areaH + (lines.length - 1) * lineStep) / 2;

        for (int i = lines.length; --i >= 0; y -= lineStep) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(2, y - 2, TextMetrics.screenWidth - 4, TextMetrics.lineHeight(1) + 4);
            graphics.setColor(16777215);
            graphics.drawRect(2, y - 2, TextMetrics.screenWidth - 5, TextMetrics.lineHeight(1) + 3);
            TextMetrics.drawText(graphics, TextMetrics.screenWidth / 2, y, lines[i], 1, 17, 1, 16777215, 14824006);
        }
    }

    /**
     * Draws a loading frame: mode 0 shows the splash image with a progress bar,
     * mode 7 draws nothing, any other mode shows the faded screen with the bar.
     */
    public static void drawFrame(Graphics graphics, int mode, int percent) {
        switch (mode) {
            case 0: {
                // Mode 0 centres the splash image on white and puts the bar 10 below it. The bar
                // colour moves from white toward the second colour as `percent` rises.
                Image image = HG.getSplashImage();
                TextMetrics.fillBackdrop(graphics, 16777215);
                graphics.drawImage(image, TextMetrics.screenWidth / 2, TextMetrics.screenHeight / 2, 3);
                int imageY = (TextMetrics.screenHeight + image.getHeight()) / 2 + 10;
                int barWidth = TextMetrics.screenWidth * 2 / 3;
                int barX = (TextMetrics.screenWidth - barWidth) / 2;
                int fill = barWidth * percent / 100;
                graphics.setColor(TextMetrics.blend(16777215, 6916527, percent));
                graphics.drawRect(barX - 2, imageY - 2, barWidth + 3, 8);
                graphics.fillRect(barX, imageY, fill, 5);

                // An exception while fetching or drawing the caption is caught and ignored, so the
                // image and bar still appear.
                try {
                    String label = Strings.text(89);
                    TextMetrics.drawText(graphics, TextMetrics.screenWidth / 2, imageY + 5 + 5, label, 1, 17, 0, 6916527, 6916527);
                } catch (Exception e) {
                }
                break;
            }
            case 7:
                break;
            default:
                // Other modes draw the finished fade with the bar at rest, filled to `percent`.
                TextMetrics.fillBackdrop(graphics, 0);
                drawTransition(graphics, 0, 750, 750, 1);
                drawBar(graphics, percent, 0);
        }
    }
}
