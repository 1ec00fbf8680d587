/*
 * Runs the MIDlet's frame loop and routes its input. run() waits out a 100 ms frame, picks a
 * numbered state from shared static flags (message, loader, splash, pause, scroll, screen stack,
 * overlay or game), updates that state and asks for a repaint. paint() draws the same state and
 * queues run() again through callSerially, so the two alternate. Key and pointer handlers send
 * each event by the current state, and handleCommand splits a command's top four bits into a group
 * such as loading, screen push, scene forwarding or settings. Save bytes are loaded from storage
 * on first use and written back as eight bytes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class HG extends MIDlet implements Runnable {
   /**
    * Set by the constructor; static code uses it for destroyApp and callSerially.
    */
   public static HG instance = null;
   /**
    * Grows by 100 on each frame that runs while not paused.
    */
   public static int elapsedTime = 0;
   private static Canvas canvas;
   private static Throwable lastError;
   private static Loader loader;
   private static boolean started;
   private static boolean paused;
   /**
    * -1 means no state chosen yet. run() chooses again each frame unless the state is 0, 6 or 7,
    * so pushScreen, popScreen, beginScroll, startLoader and pausing all reset it to -1 to force a
    * new choice.
    */
   private static int state;
   /**
    * During the splash this counts the splash image number; afterwards it holds the id set by a
    * group 12288 command.
    */
   private static int stage;
   private static Image splashImage;
   /**
    * Milliseconds left for the current splash image; in state 0 it instead counts down to firing
    * pendingCommand.
    */
   private static int splashTimer;
   /**
    * Fired by state 0 when splashTimer runs out; handleCommand ignores -1.
    */
   private static int pendingCommand;
   public static long lastDrawTime;
   /**
    * 0 is idle, 1 runs forward and -1 runs back; each frame adds it to scrollOffset.
    */
   private static byte scrollState = 0;
   private static int scrollTarget = -1;
   private static int scrollStart = 0;
   private static int scrollOffset = 0;
   private static int scrollLength = 0;
   /**
    * Screen stack, with topIndex as its top; pushScreen grows it one slot at a time.
    */
   private static Screen[] screens = new Screen[2];
   /**
    * Lowest stack index that must be drawn: the highest opaque screen at or below the top, or 0 if
    * none is opaque.
    */
   private static byte visibleBottom = -1;
   private static byte topIndex = -1;
   public static boolean ready;
   /**
    * Digits typed while paused, four bits per digit; pausing clears it.
    */
   private static long keyBuffer;
   private static String[] messageLines = null;
   /**
    * Text id of the message shown in state 9, or -1 for none; while it is set, run() forces state
    * 9.
    */
   private static int pendingSceneId = -1;
   /**
    * When true, a key or tap in state 9 quits the app, and showMessageScreen will not replace the
    * message with a non-sticky one.
    */
   private static boolean sticky = false;
   private static boolean backOnKey = false;
   /**
    * Larger of the two screen sides at launch; onSizeChanged uses it to tell a rotation from other
    * size changes.
    */
   private static int longerSide;
   private static byte[] saveData = null;
   private static byte[] saveBackup = null;

   /**
    * On first use this reads a length byte and then that many bytes from record 0 into an array of
    * at least 8. A missing record or any failure falls back to Screens.defaultSave(). For example,
    * a stored length of 5 gives an 8-byte array whose last three bytes stay zero.
    */
   public static byte readSaveByte(int index) {
      if (saveData == null) {
         if (Storage.exists((byte)0)) {
            try {
               DataInputStream input = Storage.openInput((byte)0);
               byte length = input.readByte();
               saveData = new byte[length < 8 ? 8 : length];
               input.read(saveData, 0, length);
            } catch (Throwable ex) {
               saveData = null;
            }
         }

         if (saveData == null) {
            saveData = Screens.defaultSave();
         }
      }

      return saveData[index];
   }

   /**
    * Loads the save first if needed, then keeps only the low 8 bits of value.
    */
   public static void writeSaveByte(int index, int value) {
      if (saveData == null) {
         readSaveByte(index);
      }

      saveData[index] = (byte)value;
   }

   /**
    * Copies the loaded save into an 8-byte backup that command 4099 restores; the save must
    * already be loaded through readSaveByte or writeSaveByte.
    */
   public static void backupSave() {
      if (saveBackup == null) {
         saveBackup = new byte[8];
      }

      System.arraycopy(saveData, 0, saveBackup, 0, saveData.length);
   }

   public HG() {
      instance = this;
   }

   /**
    * Only the first call after launch or destroyApp resets the statics and starts the loop; a
    * later call, as on resume, does nothing.
    */
   protected final void startApp() {
      if (!started) {
         started = true;
         ready = false;
         elapsedTime = 0;
         canvas = null;
         lastError = null;
         loader = null;
         paused = false;
         state = -1;
         stage = -1;
         splashImage = null;
         splashTimer = 0;
         pendingCommand = -1;
         lastDrawTime = -1L;
         scrollState = 0;
         scrollTarget = -1;
         scrollStart = 0;
         scrollOffset = 0;
         scrollLength = 0;
         screens = new Screen[2];
         visibleBottom = -1;
         topIndex = -1;
         keyBuffer = 0L;

         try {
            // The canvas is created by class name; any exception in this block ends the app
            // through destroyApp.
            canvas = (Canvas)Class.forName("an").newInstance();
            Display.getDisplay(this).setCurrent(canvas);
            TextMetrics.screenWidth = canvas.getWidth();
            // The assignment inside the test sets the height; longerSide then takes whichever of
            // height and width is larger.
            if ((TextMetrics.screenHeight = canvas.getHeight()) > TextMetrics.screenWidth) {
               longerSide = TextMetrics.screenHeight;
            } else {
               longerSide = TextMetrics.screenWidth;
            }

            // Both sides are read again once longerSide is known.
            TextMetrics.screenHeight = canvas.getHeight();
            TextMetrics.screenWidth = canvas.getWidth();
            // Starting in landscape shows sticky message 116, so any key or tap in state 9 quits.
            if (TextMetrics.screenWidth > TextMetrics.screenHeight) {
               pendingSceneId = 116;
               sticky = true;
               backOnKey = false;
               messageLines = Strings.wrap(Strings.text(116), Font.getDefaultFont(), TextMetrics.screenWidth - 5);
            }
         } catch (Exception ex) {
            destroyApp(true);
         }

         // Kind 0 also begins the splash sequence with the first image.
         startLoader(0, 0, -1);
         // run() is called directly only this once; after that each paint queues the next frame.
         run();
      }
   }

   /**
    * Clearing started stops run() from scheduling further frames.
    */
   protected final void destroyApp(boolean unconditional) {
      started = false;
      notifyDestroyed();
   }

   public final void pauseApp() {
      setPaused(true);
   }

   /**
    * Does nothing until ready is true. Pausing forces a new state choice, pauses sound and drops
    * any typed code digits.
    */
   public static void setPaused(boolean pause) {
      if (!ready) {
         return;
      }

      if (paused != pause) {
         paused = pause;
         if (pause) {
            state = -1;
            Sound.pause();
            keyBuffer = 0L;
         } else {
            Sound.resume();
         }
      }

   }

   public static int getStage() {
      return stage;
   }

   /** No stage, as at the start; a restart leaves its stage so. */
   static void clearStage() {
      stage = -1;
   }

   public static final void openScene(int sceneId) {
      forwardEvent(sceneId, -1, true);
   }

   /**
    * With a screen on the stack, the command goes to the top screen; otherwise a new Screen built
    * from it is pushed.
    */
   private static void forwardEvent(int command, int arg, boolean flag) {
      if (topIndex != -1) {
         screens[topIndex].onCommand(command, arg, true);
         Refresher.refresh();
      } else {
         pushScreen(new Screen(command));
      }
   }

   /**
    * When the array is full it grows by one, then visibleBottom walks down past non-opaque
    * screens. For example, pushing a translucent screen onto [opaque, translucent] puts it at 2
    * and walks 2, 1, 0, stopping at the opaque screen.
    */
   public static final void pushScreen(Screen screen) {
      if (topIndex + 1 == screens.length) {
         Screen[] grown = new Screen[screens.length + 1];
         System.arraycopy(screens, 0, grown, 0, screens.length);
         screens = grown;
      }

      ++topIndex;
      screens[topIndex] = screen;
      visibleBottom = topIndex;

      while(!screens[visibleBottom].opaque && visibleBottom > 0) {
         --visibleBottom;
      }

      // Resetting state makes the next frame choose state 1 for the new top.
      screen.activate(false);
      Refresher.refresh();
      state = -1;
   }

   private static boolean hasScreen() {
      if (topIndex > -1) {
         return true;
      }
      return false;
   }

   public static final Screen topScreen() {
      if (topIndex > -1) {
         return screens[topIndex];
      }
      return null;
   }

   /**
    * Removes the top screen, works out visibleBottom again and tells the new top screen it is on
    * top again. An empty stack leaves visibleBottom at -1.
    */
   public static final void popScreen() {
      if (topIndex > -1) {
         screens[topIndex] = null;
         --topIndex;
      }

      visibleBottom = topIndex;

      // The bound is checked first so an empty stack at -1 is never indexed.
      while(visibleBottom > 0 && !screens[visibleBottom].opaque) {
         --visibleBottom;
      }

      if (topIndex > -1) {
         screens[topIndex].onTop(true);
      }

      Refresher.refresh();
      state = -1;
   }

   /**
    * Kind 0 also starts the splash with /s0.png for 3000 ms at stage 0; if the image fails, no
    * splash is shown. run() stays in state 5 until the loader thread ends, then fires
    * loader.command with loader.arg.
    */
   private static void startLoader(int kind, int arg, int unusedArg) {
      if (kind == 0) {
         try {
            splashImage = Image.createImage("/s0.png");
            splashTimer = 3000;
            stage = 0;
         } catch (Exception ex) {
         }
      }

      loader = new Loader(kind, arg, -1);
      loader.start();
      state = -1;
   }

   /**
    * Yielding after the update gives the frame loop a chance to draw the new progress.
    */
   public static void setLoaderProgress(int progress) {
      if (loader != null) {
         loader.progress = progress;
         Thread.yield();
      }

   }

   /**
    * Command -1 is ignored. The top four bits choose the group and the low 12 bits are the id; for
    * example 0x5003 (20483) is group 20480 with id 3, which pushes a new screen built by init(3,
    * arg). Exceptions are swallowed, so a failing command leaves the state partly changed.
    */
   public static void handleCommand(int command, int arg) {
      if (command != -1) {
         int group = command & 0xF000;
         int id = command & 4095;

         try {
            switch(group) {
               case 4096:
                  switch(command) {
                     // Copies values from type 204 entries that name a save slot (entry[5]) into
                     // the save, writes a length of 8 and eight bytes to record 0, then closes the
                     // top screen.
                     case 4098:
                        Screen screen = topScreen();
                        int entryIndex = screen.entryCount();

                        while(--entryIndex >= 0) {
                           int[] entry = screen.entry(entryIndex);
                           if (entry[0] == 204 && entry[5] != -1) {
                              writeSaveByte(entry[5], entry[7]);
                           }
                        }

                        Sound.stopAll();
                        // Makes sure the save is loaded even when no entry wrote to it, so the
                        // write below has data.
                        readSaveByte(7);

                        try {
                           DataOutputStream output = Storage.openOutput((byte)0);
                           output.write(8);
                           output.write(saveData, 0, 8);
                           Storage.close();
                        } catch (Throwable ex) {
                        }

                        screen.finish();
                        break;
                     case 4099:
                        // Restores the copy taken by backupSave and drops it; a stored byte 4 at
                        // or below zero replays the current track before sound stops.
                        System.arraycopy(saveBackup, 0, saveData, 0, saveBackup.length);
                        saveBackup = null;
                        if (readSaveByte(4) <= 0) {
                           int track = Sound.currentTrack();
                           if (track >= 0) {
                              Sound.playTrack(track);
                           }
                        }

                        Sound.stopAll();
                        readSaveByte(7);
                        screen = topScreen();
                        screen.finish();
                        break;
                     case 4100:
                        instance.destroyApp(false);
                        break;
                     case 4101:
                        // Closes the top screen if there is one, then ends the case.
                        if (topIndex != -1) {
                           screens[topIndex].finish();
                        }
                     case 4103:
                     case 4104:
                        break;
                     // End of the splash sequence: the image is dropped and the menu opens.
                     case 6145:
                        splashImage = null;
                        GameScreen.openMenu();
                        return;
                  }
                  break;
               case 8192:
                  // Starts a loader of kind id; its own command runs once it finishes.
                  startLoader(id, arg, -1);
                  return;
               case 12288:
                  // Sets the stage, loads game state and empties the whole screen stack.
                  stage = id;
                  GameScreen.loadState(id);
                  id = screens.length;

                  while(true) {
                     --id;
                     if (id < 0) {
                        visibleBottom = -1;
                        topIndex = -1;
                        state = -1;
                        return;
                     }

                     screens[id] = null;
                  }
               case 16384:
                  forwardEvent(id, arg, true);
                  return;
               case 20480:
                  // Pushes a fresh screen set up with the id and arg.
                  Screen created = new Screen();
                  created.init(id, arg);
                  pushScreen(created);
                  return;
               case 24576:
                  Overlay.command(id, arg);
                  return;
               default:
                  // Any other group first pops a top screen of type 3, then passes the full
                  // command to the game.
                  if (hasScreen() && topScreen().type == 3) {
                     popScreen();
                  }

                  GameScreen.handleCommand(command, arg);
            }

         } catch (Throwable ex) {
         }
      }
   }

   /**
    * A repaint is requested before dispatch. Key 1 pauses in states 0 and 1 and resumes in state
    * 2.
    */
   public static boolean handleKey(int key, boolean longPress, boolean repeat) {
      boolean handled = false;
      canvas.repaint();

      try {
         switch(state) {
            case 0:
               if (key == 1) {
                  setPaused(true);
                  handled = true;
               } else {
                  handled = GameScreen.handleKey(key);
               }
               break;
            case 1:
               if (key == 1) {
                  setPaused(true);
                  handled = true;
               } else {
                  handled = screens[topIndex].onKey(key, longPress, repeat);
               }
               break;
            case 2:
               if (key == 1) {
                  setPaused(false);
                  handled = true;
               } else if (key >= 9 && key <= 18) {
                  // each digit key shifts one nibble into the code buffer
                  keyBuffer <<= 4;
                  // Keys 9 to 18 become digits 0 to 9; for example key 10 then key 12 gives 0x13.
                  keyBuffer |= key - 9;
                  GameScreen.checkCode(keyBuffer);
               }
               break;
            case 3:
               // Key 0 during a forward scroll fires its target at once; any non-repeated key 0
               // ends the scroll.
               if (key == 0 && !repeat) {
                  if (scrollState == 1) {
                     handleCommand(scrollTarget, 0);
                  }

                  scrollState = 0;
                  handled = true;
               }
               break;
            case 8:
               // Zeroing the timer makes the next frame move on to the next splash image.
               if (key == 0) {
                  splashTimer = 0;
               }
               break;
            case 9:
               // Sticky messages quit, messages marked back-on-key are dismissed, and others
               // ignore the key.
               if (key == 0) {
                  if (sticky) {
                     handleCommand(4100, 0);
                  } else if (backOnKey) {
                     clearMessage();
                  }
               }
            case 4:
            case 5:
            case 6:
            case 7:
            default:
               break;
            case 10:
               handled = Overlay.handleKey(key, repeat);
         }
      } catch (Throwable ex) {
      }

      return handled;
   }

   /**
    * Only the game (state 0) and the overlay (state 10) react to key releases; other states return
    * false.
    */
   public static boolean handleKeyRelease(int key) {
      boolean result = false;

      try {
         switch(state) {
            case 0:
               result = GameScreen.resetState();
               break;
            case 10:
               result = Overlay.handleKeyRelease(key);
         }
      } catch (Throwable ex) {
      }

      return result;
   }

   /**
    * Returns true unless the handling code reports otherwise. In state 2 a tap outside Hitbox
    * resumes; in states 4 and 6 a tap clears lastError and forces a new state choice; in state 8
    * it skips the current splash image.
    */
   public static boolean handlePointerPress(int x, int y, boolean released, boolean secondary) {
      boolean handled = true;

      try {
         switch(state) {
            case 0:
               handled = GameScreen.processInput(x, y, released);
               break;
            case 1:
               handled = screens[topIndex].onPointer(x, y, released);
               break;
            case 2:
               if (!Hitbox.contains(x, y)) {
                  setPaused(false);
                  handled = true;
               }
               break;
            case 3:
            default:
               handled = true;
               break;
            case 4:
            case 6:
               state = -1;
               lastError = null;
               handled = true;
               break;
            case 5:
            case 7:
               handled = true;
               break;
            case 8:
               splashTimer = 0;
               break;
            case 9:
               if (sticky) {
                  handleCommand(4100, 0);
               } else if (backOnKey) {
                  clearMessage();
               }
               break;
            case 10:
               handled = Overlay.handlePointerPress(x, y, released);
         }
      } catch (Throwable ex) {
      }

      return handled;
   }

   /**
    * Only the game state checks the point; every other state reports true.
    */
   public static boolean isPointerOver(int x, int y) {
      boolean over;
      switch(state) {
         case 0:
            over = GameScreen.checkInput(x, y);
            break;
         default:
            over = true;
      }

      return over;
   }

   public static boolean handlePointerDrag(int x, int y, int prevX, int prevY) {
      boolean handled = true;

      try {
         switch(state) {
            case 0:
               handled = GameScreen.forwardInput(x, y);
               break;
            case 1:
               // Screen drags fall through to the break, keeping the screen's result.
               handled = screens[topIndex].onDrag(x, y, prevX, prevY);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
               break;
            case 10:
               handled = Overlay.handlePointerDrag(x, y, prevX, prevY);
         }
      } catch (Throwable ex) {
      }

      return handled;
   }

   public static void handleTapEnd(int x, int y) {
      try {
         switch(state) {
            case 0:
               GameScreen.resetInput();
            default:
         }
      } catch (Throwable ex) {
      }

   }

   /**
    * Changes are ignored unless one side equals longerSide, so only a real rotation is handled;
    * landscape shows message 115 and going back to portrait clears only that message.
    */
   public static void onSizeChanged(int width, int height) {
      if (width == longerSide || height == longerSide) {
         TextMetrics.screenWidth = width;
         TextMetrics.screenHeight = height;
         if (TextMetrics.screenWidth > TextMetrics.screenHeight) {
            // While a sticky message is up, this request re-shows that message instead.
            showMessageScreen(115, false, false);
         } else if (pendingSceneId == 115) {
            clearMessage();
         }

      }
   }

   public static void sleepMillis(long millis) {
      try {
         Thread.sleep(millis);
      } catch (Exception ex) {
      }

   }

   public static boolean isPaused() {
      return paused;
   }

   /**
    * Starts a forward transition whose length comes from GameScreen.getValue(0); run() then fires
    * target once the offset passes that length.
    */
   public static void beginScroll(int index, int target) {
      scrollStart = 0;
      scrollTarget = target;
      scrollState = 1;
      scrollLength = GameScreen.getValue(scrollStart);
      scrollOffset = 0;
      state = -1;
   }

   /**
    * Time at the end of the previous frame's wait; a gap over 3000 ms pauses the game.
    */
   public long lastFrameTime = System.currentTimeMillis();
   private long frameStart = System.currentTimeMillis();

   /**
    * One frame. If 40 ms have passed since the last frame, it sleeps 60 ms to keep a 100 ms step.
    */
   public final void run() {
      try {
         frameStart = System.currentTimeMillis();
         long elapsed;
         // A gap over 3000 ms since the last frame or the last real draw pauses the game.
         if ((elapsed = frameStart - lastFrameTime) > 3000L || lastDrawTime != -1L && frameStart - lastDrawTime > 3000L) {
            setPaused(true);
         }

         if (elapsed < 100L) {
            sleepMillis(100L - elapsed);
         }

         lastFrameTime = System.currentTimeMillis();
         // Priority is message, loader, splash, pause, scroll, screen stack, overlay, game; states
         // 0, 6 and 7 are kept until something resets state, but a message always takes over.
         selectState: {
            if (pendingSceneId != -1) {
               state = 9;
            } else if (state != 0 && state != 6 && state != 7) {
               if (loader != null) {
                  state = 5;
               } else if (splashImage != null) {
                  // Every 3000 ms the next numbered image (/s1.png, /s2.png and so on) is loaded,
                  // with stage following the number.
                  splashTimer -= 100;
                  if (splashTimer <= 0) {
                     splashTimer = 3000;

                     try {
                        splashImage = Image.createImage("/s" + ++stage + ".png");
                     } catch (Exception ex) {
                        // no further splash images: leave the splash sequence
                        splashImage = null;
                        stage = -1;
                        handleCommand(6145, 0);
                        break selectState;
                     }
                  }

                  state = 8;
               } else if (paused) {
                  state = 2;
               } else if (scrollState != 0) {
                  state = 3;
               } else if (topIndex != -1) {
                  state = 1;
               } else if (Overlay.isActive()) {
                  state = 10;
               } else {
                  state = 0;
               }
            }
         }

         if (!paused) {
            elapsedTime += 100;
         }

         Refresher.tick();
         switch(state) {
            case 0:
               // A nonzero splashTimer here is a countdown before pendingCommand fires.
               if (splashTimer != 0) {
                  splashTimer -= 100;
                  if (splashTimer <= 0) {
                     splashTimer = 0;
                     handleCommand(pendingCommand, 0);
                  }
               }

               GameScreen.update();
               break;
            case 1:
               if (hasScreen() && topIndex != -1 && topIndex < screens.length) {
                  Screens.updateScreen(screens[topIndex]);
               }
               break;
            case 3:
               // Runs forward until the offset passes the length, fires the target, then runs back
               // from the new length until the offset drops below zero. With length 3 the offset
               // goes 1, 2, 3, 4, fires, then counts down from the new length.
               scrollOffset += scrollState;
               if (scrollState == 1) {
                  if (scrollOffset > scrollLength) {
                     handleCommand(scrollTarget, 0);
                     scrollTarget = -1;
                     scrollState = -1;
                     scrollOffset = scrollLength = GameScreen.getValue(scrollStart);
                  }
               } else if (scrollOffset < 0) {
                  scrollState = 0;
               }
               break;
            case 5:
               // Waits for the loader thread to end, then runs its command, unpauses and drops the
               // loader so the next frame chooses again; the case falls through to the break.
               if (loader != null && !loader.isAlive()) {
                  handleCommand(loader.command, loader.arg);
                  setPaused(false);
                  loader = null;
               }
            case 2:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
               break;
            case 10:
               Overlay.tick();
         }

         Sound.tick();
         Thread.yield();
      } catch (Throwable ex) {
      }

      // With state still -1, run() calls itself to choose again without a paint; otherwise the
      // repaint leads to paint, which queues the next run().
      if (started) {
         if (state != -1) {
            canvas.repaint();
         } else {
            run();
         }
      }

   }

   /**
    * lastDrawTime is set only in states that draw the game, screens or overlay; other states leave
    * it at -1, so run() skips its draw-gap check.
    */
   public static void paint(Graphics graphics) {
      if (lastDrawTime != -1L && System.currentTimeMillis() - lastDrawTime > 3000L) {
         setPaused(true);
      }

      lastDrawTime = -1L;

      try {
         switch(state) {
            case 0:
            case 1:
            case 3:
            case 7:
               lastDrawTime = System.currentTimeMillis();
               if (topIndex == -1) {
                  GameScreen.paint(graphics);
               } else {
                  // The lowest visible screen is drawn whole if opaque, with the game behind it
                  // otherwise; each screen from there up adds its lower layer, and the top screen
                  // adds its top layer last.
                  if (screens[visibleBottom].opaque) {
                     Screens.drawScreen(graphics, screens[visibleBottom]);
                  } else {
                     GameScreen.paint(graphics);
                  }

                  for(int index = visibleBottom; index <= topIndex; ++index) {
                     Screens.drawBelow(graphics, screens[index]);
                  }

                  Screens.drawTop(graphics, screens[topIndex]);
               }

               if (scrollState != 0) {
                  GameScreen.drawTransition(graphics, scrollStart, scrollOffset, scrollLength, scrollState);
               }
               break;
            case 2:
               GameScreen.drawLoading(graphics);
               break;
            case 4:
            case 6:
            default:
               break;
            case 5:
               if (loader != null) {
                  GameScreen.drawFrame(graphics, loader.kind, loader.progress);
               }
               break;
            case 8:
               TextMetrics.fillBackdrop(graphics, TextMetrics.splashColour(stage));
               graphics.drawImage(splashImage, TextMetrics.screenWidth / 2, TextMetrics.screenHeight / 2, 3);
               break;
            case 9:
               TextMetrics.fillBackdrop(graphics, 0);
               if (messageLines != null) {
                  int lineHeight = Font.getDefaultFont().getHeight();
                  // Centres the block of lines; for example four 15 px lines on a 320 px screen
                  // start at y 130.
                  int lineY = (TextMetrics.screenHeight - lineHeight * messageLines.length) / 2;

                  for(int line = 0; line < messageLines.length; ++line) {
                     TextMetrics.drawText(graphics, TextMetrics.screenWidth / 2, lineY, messageLines[line], -1, 17, 1, 16777215, 0);
                     lineY += lineHeight;
                  }
               }
               break;
            case 10:
               lastDrawTime = System.currentTimeMillis();
               Overlay.paint(graphics);
         }
      } catch (Throwable ex) {
      }

      // Queues run() after this paint, which keeps the frame loop going.
      Display.getDisplay(instance).callSerially(instance);
      canvas.repaint();
   }

   public static Image getSplashImage() {
      return splashImage;
   }

   /**
    * Wraps the text to the screen width less 5, pauses and forces state 9.
    */
   public static void showMessageScreen(int sceneId, boolean stickyMessage, boolean dismissOnKey) {
      if (sticky && !stickyMessage) {
         sceneId = pendingSceneId;
         stickyMessage = sticky;
         dismissOnKey = backOnKey;
      }

      sticky = stickyMessage;
      pendingSceneId = sceneId;
      backOnKey = dismissOnKey;
      messageLines = Strings.wrap(Strings.text(sceneId), Font.getDefaultFont(), TextMetrics.screenWidth - 5);
      setPaused(true);
      state = 9;
   }

   /**
    * Leaves sticky as it is, so a sticky flag outlives its message.
    */
   private static void clearMessage() {
      messageLines = null;
      pendingSceneId = -1;
      backOnKey = false;
   }

   static int getPendingSceneId() {
      return pendingSceneId;
   }

   static boolean isSticky() {
      return sticky;
   }

   static boolean isBackOnKey() {
      return backOnKey;
   }
}
