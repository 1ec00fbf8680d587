/*
 * Draws the race screen with MIDP Graphics: a top bar with timer and counter, an item list, a
 * power meter, a sliding bottom panel, a score table, a fade, and a pseudo-3D track with the
 * character and track entities. layoutPanels computes band heights from sprite sizes, and
 * drawStatusBar slides its bar by one of them. buildTerrain and buildWallHeights fill the two
 * depth tables that drawScene reads, so they must run before the first scene. drawScene turns each
 * depth row into a projected, lit strip coloured from the theme's 36-entry slice of palette
 * through mixColor and toAlphaColor. While walking the rows, it also consumes the track's entity
 * list from a given index down to 0, drawing each entity in the row whose depth window holds it.
 * Most inputs come from GameScreen, Navigation and Entities statics, and drawScene writes a few
 * results back, such as lastAim and the cleared flash flags.
 */
import javax.microedition.lcdui.Graphics;

// Draws the race HUD, the score table and the pseudo-3D track with the
// character and the other entities placed on it.
public final class HudRenderer {

    // Depth offset of each visible track row, counted from the camera
    public static short[] terrainY;
    // Depth offsets of the extra rows drawn past the last visible row
    private static short[] wallHeights;
    /**
     * Screen line of the nearest track row after terrain lift. drawScene assigns it every frame
     * before reading it, and derives shiftY from it.
     */
    private static int baseY = TextMetrics.screenHeight;
    /**
     * Of these flags only highlightEnabled is read in this class. drawScene uses it to gate the
     * whole-strip mark colour and the centre marks taken from Terrain layer 2; the dashed edges
     * from layer 1 ignore it.
     */
    public static boolean flagB = false, flagC = false, highlightEnabled = true, flagE = false;

    // Per-frame jitter offsets of the character's parts: front feet, rear
    // feet, arms and body.
    private static int shakeX1 = 0, shakeY1 = 0, shakeX2 = 0, shakeY2 = 0, shakeX3 = 0, shakeY3 = 0;
    /**
     * Static so that drawScene can skip the random refresh while HG.isPaused() is true; a paused
     * frame then reuses the last offsets. Pair 6 is added to every part of the figure, and pair 5
     * to the parts placed through anchorOffsets.
     */
    private static int shakeX4 = 0, shakeY4 = 0, shakeX5 = 0, shakeY5 = 0, shakeX6 = 0, shakeY6 = 0;

    /**
     * Despite the name this is a height: sprite 340's height plus 6. layoutPanels reserves it as
     * the top band, and drawStatusBar slides the bar up by drawPhase/1000 of it.
     */
    private static int meterWidth;
    public static int panelTop;
    private static int bottomPanelHeight;
    private static int bottomBarHeight;
    /**
     * Screen height minus the bottom bar and the top band. It subtracts meterWidth even in compact
     * layout, where spareHeight was computed without it.
     */
    public static int playAreaHeight;
    public static int playAreaTop;
    private static int spareHeight;
    /**
     * layoutPanels sets this true when the three bands do not fit; nothing in this class sets it
     * back to false, so a later roomy layout keeps it true.
     */
    public static boolean compactLayout = false;

    // Per-theme colour table: 36 RGB components per theme, starting at 36*(theme/3).
    public static int[] palette = new int[]{ 164, 204, 32, 77, 130, 22, 91, 143, 25, 112, 160, 43, 183, 168, 157, 139, 142, 149, 161, 146, 135, 123, 126, 131, 139, 142, 149, 169, 174, 181, 255, 255, 255, 160, 160, 160, 164, 204, 32, 109, 160, 29, 91, 143, 25, 112, 160, 43, 183, 168, 157, 139, 142, 149, 161, 146, 135, 123, 126, 131, 139, 142, 149, 169, 174, 181, 255, 255, 255, 160, 160, 160, 164, 204, 32, 76, 131, 22, 91, 143, 25, 112, 160, 43, 183, 168, 157, 139, 142, 149, 161, 146, 135, 123, 126, 131, 139, 142, 149, 169, 174, 181, 255, 255, 255, 160, 160, 160, 164, 204, 32, 112, 160, 43, 91, 143, 25, 112, 160, 43, 183, 168, 157, 139, 142, 149, 161, 146, 135, 123, 126, 131, 139, 142, 149, 169, 174, 181, 255, 255, 255, 160, 160, 160, 164, 204, 32, 139, 164, 56, 91, 143, 25, 112, 160, 43, 183, 168, 157, 139, 142, 149, 161, 146, 135, 123, 126, 131, 139, 142, 149, 169, 174, 181, 255, 255, 255, 160, 160, 160, 164, 204, 32, 221, 188, 118, 91, 143, 25, 112, 160, 43, 183, 168, 157, 139, 142, 149, 161, 146, 135, 123, 126, 131, 139, 142, 149, 169, 174, 181, 255, 255, 255, 160, 160, 160, 164, 204, 32, 113, 163, 51, 91, 143, 25, 112, 160, 43, 183, 168, 157, 139, 142, 149, 161, 146, 135, 123, 126, 131, 139, 142, 149, 169, 174, 181, 255, 255, 255, 160, 160, 160 };

    public static int[] bannerColors = new int[]{ 1547697, 4618544, 5079574, 1346761, 12101488, 7184413, 5746866, 4291906, 5014299, 6403251, 7514438, 7381035, 14146794, 6855505, 9151544, 12238230, 14073983, 14531702, 6535610, 12829061, 7447347 };

    public static int[] skyColors = new int[]{ 9103871, 2604276, 9103871, 2604276, 9103871, 2604276, 9103871, 2604276, 14996728, 7909100, 12377026, 2604276, 9103871, 2604276 };
    // Pole colours, two per theme
    private static int[] stripeColors = new int[]{ 8010274, 16684335, 8010274, 16684335, 8010274, 16684335, 8010274, 16684335, 8010274, 16684335, 8010274, 16684335, 8010274, 16684335 };

    public static int[] iconIds = new int[]{ 476, 477, 478, 479, 480, 481, 482, 483, 484, 485, 486, 487, 488, 489, 490, 491, 492, 493, 494, 495, 496 };
    public static int[] iconIdsAlt = new int[]{ 497, 498, 499, 500, 501, 502, 503, 504, 505, 506, 507, 508, 509, 510, 511, 512, 513, 514, 515, 516, 517, 518, 519, 520, 521, 522, 523, 524 };
    public static final int[] weaponLimits = new int[]{ 20, 45, 10, 65, 20, 50, 20, 60, 20, 40, 20, 40, 15, 50 };
    public static int[] flagSpriteIds = new int[]{ 525, 526, 525, 526, 525, 526, 525, 526, 525, 526, 525, 526, 525, 526 };

    // Attachment offsets per pose: one (x, y) pair per facing, in blocks of
    // ten values for the body anchor and each attached part.
    private static int[][] anchorOffsets = new int[][]{
            { 20, -39, 20, -39, 20, -39, 20, -39, 20, -39, -6, 26, -6, 26, -5, 26, -5, 26, -4, 26, -20, 18, -20, 18, -19, 18, -19, 18, -18, 18, 16, 26, 15, 26, 14, 26, 16, 26, 16, 26, 21, 5, 20, 5, 19, 5, 21, 5, 21, 5 },
            { 21, -27, 21, -27, 21, -27, 21, -27, 21, -27, -6, 26, -6, 26, -5, 26, -5, 26, -4, 26, -20, 18, -20, 18, -19, 18, -19, 18, -18, 18, 16, 26, 15, 26, 14, 26, 16, 26, 16, 26, 21, 5, 20, 5, 19, 5, 21, 5, 21, 5 },
            { 21, -31, 21, -31, 21, -31, 21, -31, 21, -31, -6, 25, -6, 25, -5, 25, -5, 26, -4, 26, -20, 17, -20, 17, -19, 17, -19, 18, -18, 18, 16, 25, 15, 25, 14, 25, 16, 25, 16, 25, 21, 4, 20, 4, 19, 4, 21, 4, 21, 4 },
            { 21, -31, 21, -31, 21, -31, 21, -31, 21, -31, -6, 25, -6, 25, -5, 25, -5, 26, -4, 26, -20, 17, -20, 17, -19, 17, -19, 18, -18, 18, 16, 25, 15, 25, 14, 25, 16, 25, 16, 25, 21, 4, 20, 4, 19, 4, 21, 4, 21, 4 },
            { 19, -36, 19, -36, 19, -36, 19, -36, 19, -36, -6, 29, -6, 29, -5, 29, -5, 29, -4, 29, -20, 21, -20, 21, -19, 21, -19, 21, -18, 21, 16, 29, 15, 29, 14, 29, 16, 29, 16, 29, 21, 8, 20, 8, 19, 8, 21, 8, 21, 8 },
            { 13, -33, 13, -33, 13, -33, 13, -33, 13, -33, -6, 29, -6, 29, -5, 29, -5, 29, -4, 29, -20, 21, -20, 21, -19, 21, -19, 21, -18, 21, 16, 29, 15, 29, 14, 29, 16, 29, 16, 29, 21, 8, 20, 8, 19, 8, 21, 8, 21, 8 },
            { 16, -32, 16, -32, 16, -32, 16, -32, 16, -32, -2, 36, -2, 36, -1, 36, -1, 36, 0, 36, -16, 28, -16, 28, -15, 28, -15, 28, -14, 28, 20, 36, 19, 36, 18, 36, 20, 36, 20, 36, 25, 15, 24, 15, 23, 15, 25, 15, 25, 15 },
            { 20, -40, 20, -40, 20, -40, 20, -40, 20, -40, -2, 36, -2, 36, -1, 36, -1, 36, 0, 36, -16, 28, -16, 28, -15, 28, -15, 28, -14, 28, 20, 36, 19, 36, 18, 36, 20, 36, 20, 36, 25, 15, 24, 15, 23, 15, 25, 15, 25, 15 },
            { 16, -45, 16, -45, 16, -45, 16, -45, 16, -45, -2, 28, -2, 28, -1, 28, -1, 28, 0, 28, -16, 20, -16, 20, -15, 20, -15, 20, -14, 20, 20, 28, 19, 28, 18, 28, 20, 28, 20, 28, 25, 7, 24, 7, 23, 7, 25, 7, 25, 7 },
            { 15, -33, 15, -33, 15, -33, 15, -33, 15, -33, -2, 28, -2, 28, -1, 28, -1, 28, 0, 28, -16, 20, -16, 20, -15, 20, -15, 20, -14, 20, 20, 28, 19, 28, 18, 28, 20, 28, 20, 28, 25, 7, 24, 7, 23, 7, 25, 7, 25, 7 },
            { 27, -24, 27, -24, 27, -24, 27, -24, 27, -24, -6, 27, -6, 27, -5, 27, -5, 27, -4, 27, -20, 19, -20, 19, -19, 19, -19, 19, -18, 19, 16, 27, 15, 27, 14, 27, 16, 27, 16, 27, 21, 6, 20, 6, 19, 6, 21, 6, 21, 6 },
            { 20, -42, 20, -42, 20, -42, 20, -42, 20, -42, -6, 27, -6, 27, -5, 27, -5, 27, -4, 27, -20, 19, -20, 19, -19, 19, -19, 19, -18, 19, 16, 27, 15, 27, 14, 27, 16, 27, 16, 27, 21, 6, 20, 6, 19, 6, 21, 6, 21, 6 },
            { 21, -32, 21, -32, 21, -32, 21, -32, 21, -32, -2, 26, -2, 26, -1, 26, -1, 26, 0, 26, -16, 18, -16, 18, -15, 18, -15, 18, -14, 18, 20, 26, 19, 26, 18, 26, 20, 26, 20, 26, 25, 5, 24, 5, 23, 5, 25, 5, 25, 5 },
            { 15, -26, 15, -26, 15, -26, 15, -26, 15, -26, -2, 26, -2, 26, -1, 26, -1, 26, 0, 26, -16, 18, -16, 18, -15, 18, -15, 18, -14, 18, 20, 26, 19, 26, 18, 26, 20, 26, 20, 26, 25, 5, 24, 5, 23, 5, 25, 5, 25, 5 }
    };

    // Offset pair and sprite of each held item, indexed by item
    private static int[] armOffsets = new int[]{ 0, 0, -9, -35, -5, -27, 6, -44, 6, -35, -1, -25, 8, -36 };
    /**
     * Indexed by GameScreen.heldItem. Entry 0 is -1, but drawScene reads this table only when
     * heldItem is not 0. Items run 0 to 6, matching the seven offset pairs in armOffsets.
     */
    private static int[] hatSpriteIds = new int[]{ -1, 382, 383, 384, 381, 385, 386 };
    // Left and right indent of the bottom panel
    public static int margin = 6;

    public static byte[] rangeTable = new byte[]{ 1, 1, 1, 2, 3, 10, 21, 100, 16, 100, 13, 100 };
    // Number of rows drawn past the last visible track row
    public static int extraSamples;

    // Splits the screen height between the top meter, the score panel and the bottom bar.
    public static void layoutPanels() {
        // Every band is measured from sprite sizes and GameScreen.rowHeight, so those must be
        // loaded before this runs. Calling it again recomputes all fields except compactLayout.
        meterWidth = TextMetrics.spriteHeight(340, 0) + 6;
        // Score panel: three rows, each three sprite-396 heights plus 6, plus 63. With a 20-pixel
        // sprite that is 3 * 66 + 63 = 261.
        bottomPanelHeight = 3 * (3 * TextMetrics.spriteHeight(396, 0) + 6) + 63;
        bottomBarHeight = GameScreen.rowHeight + 2 * TextMetrics.spriteHeight(397, 0) + TextMetrics.spriteHeight(1, 0) + 9;
        // Space left after the top band, the score panel and the bottom bar. Example: a 320 screen
        // with a 30 band, a 200 panel and a 60 bar leaves 30.
        spareHeight = TextMetrics.screenHeight - (meterWidth + bottomPanelHeight + bottomBarHeight);
        // When the bands overflow the screen, the top band is dropped from the sum and the panel
        // is pinned at 63. playAreaTop becomes whatever is then left, floored at 0 if even that is
        // negative.
        if (spareHeight < 0) {
            compactLayout = true;
            panelTop = 63;
            spareHeight = TextMetrics.screenHeight - (bottomPanelHeight + bottomBarHeight);
            playAreaTop = spareHeight;
            if (spareHeight < 0) {
                playAreaTop = 0;
            }
        } else {
            // The normal layout splits the spare height: a third goes above the panel and two
            // thirds become playAreaTop. With 30 spare and a 30 band: panelTop = 63 + 30 + 10 =
            // 103 and playAreaTop = 20.
            panelTop = 63 + meterWidth + spareHeight / 3;
            playAreaTop = (spareHeight << 1) / 3;
        }
        playAreaHeight = TextMetrics.screenHeight - (bottomBarHeight + meterWidth);
    }

    // Top bar: the race timer on the left and an icon with a counter on the right.
    // drawPhase (0..1000) slides the bar up off the screen.
    public static void drawStatusBar(Graphics g, int timeTenths, int counter, int drawPhase, int titleIconId) {
        // Slide distance: drawPhase 0 leaves the bar in place, 500 lifts it by half of meterWidth,
        // and 1000 lifts it by all of it. The timer and the right-hand icon both subtract y, so
        // they move together.
        int y = meterWidth * (drawPhase + 0) / 1000;
        int ty = 3 - y;
        TextMetrics.drawSprite(g, 3, ty, 340, 0);
        ty += 15;
        // Race timer as separate digit glyphs
        TextMetrics.drawSprite(g, 57, ty, 342, timeTenths / 600);
        int tx = 57 + TextMetrics.spriteWidth(342, 0) / 2;
        // The separators are frames 0 and 1 of sprite 343, and each is followed by three quarters
        // of its width. Digits advance by half a digit width or a full one, which gives the uneven
        // spacing between groups.
        TextMetrics.drawSprite(g, tx, ty, 343, 0);
        tx += TextMetrics.spriteWidth(343, 0) * 3 / 4;
        TextMetrics.drawSprite(g, tx, ty, 342, timeTenths % 600 / 100);
        tx += (TextMetrics.spriteWidth(342, 0) << 2) / 4;
        TextMetrics.drawSprite(g, tx, ty, 342, timeTenths % 100 / 10);
        tx += TextMetrics.spriteWidth(342, 0) / 2;
        TextMetrics.drawSprite(g, tx, ty, 343, 1);
        TextMetrics.drawSprite(g, tx + TextMetrics.spriteWidth(343, 0) * 3 / 4, ty, 342, timeTenths % 10);
        int iconX = TextMetrics.screenWidth - TextMetrics.spriteWidth(340, 0) - 2;
        int cx = iconX + 42;
        int cy = 3 - y;
        TextMetrics.drawSprite(g, iconX, cy, titleIconId, 0);
        cy += 15;
        // A negative counter hides all three digits. Hundreds and tens are skipped below 100 and
        // 10, but cx still advances, so the units digit always lands two digit widths right of the
        // start. Example: 7 draws only that units glyph.
        if (counter >= 0) {
            if (counter >= 100) {
                TextMetrics.drawSprite(g, cx, cy, 342, counter / 100);
            }
            cx += (TextMetrics.spriteWidth(342, 0) << 2) / 4;
            if (counter >= 10) {
                TextMetrics.drawSprite(g, cx, cy, 342, counter % 100 / 10);
            }
            TextMetrics.drawSprite(g, cx + (TextMetrics.spriteWidth(342, 0) << 2) / 4, cy, 342, counter % 10);
        }
        int iconHeight = TextMetrics.spriteHeight(titleIconId, 0);
        // The y expression adds and subtracts the same icon height, so sprite 8 always sits 6
        // pixels from the top, centred horizontally. The same rectangle then goes to
        // Pointer.drawSlot as PANEL_MAIN.
        TextMetrics.drawSprite(g, TextMetrics.screenWidth / 2 - TextMetrics.spriteWidth(8, 0) / 2, TextMetrics.spriteHeight(titleIconId, 0) + 6 - iconHeight, 8);

        Pointer.drawSlot(Panels.PANEL_MAIN, TextMetrics.screenWidth / 2 - TextMetrics.spriteWidth(8, 0) / 2, TextMetrics.spriteHeight(titleIconId, 0) + 6 - iconHeight, TextMetrics.spriteWidth(8, 0), TextMetrics.spriteHeight(8, 0));
        // Only stage 0 adds the sprite-407 pair, frames 0 and 1, at the left and right edges,
        // vertically centred. It also passes the two screen halves, each stopping 6 pixels short
        // of the centre line, to Pointer.drawSlot as PANEL_LEFT and PANEL_RIGHT. Case 0 then falls
        // into default, which only breaks.
        switch (HG.getStage()) {
            case 0:
                TextMetrics.drawSprite(g, 0, TextMetrics.screenHeight / 2 - TextMetrics.spriteHeight(407, 0) / 2, 407, 0);
                TextMetrics.drawSprite(g, TextMetrics.screenWidth - TextMetrics.spriteWidth(407, 0), TextMetrics.screenHeight / 2 - TextMetrics.spriteHeight(407, 0) / 2, 407, 1);
                Pointer.drawSlot(Panels.PANEL_LEFT, 0, 0, TextMetrics.screenWidth / 2 - 6, TextMetrics.screenHeight);
                Pointer.drawSlot(Panels.PANEL_RIGHT, TextMetrics.screenWidth / 2 + 6, 0, TextMetrics.screenWidth / 2 - 6, TextMetrics.screenHeight);
            default:
                break;
        }
    }

    // Item list on the left edge, drawn bottom-up: a background panel (391)
    // and the item icon (392 sheet) for each entry.
    public static void drawPlayerList(Graphics g, int laneX, int playerStart, int playerEnd) {
        // Entries are stacked from the bottom. The first panel's top sits 6 pixels above the
        // screen edge, measured with frame 2 of sprite 391.
        int ty = TextMetrics.screenHeight - 6 - TextMetrics.spriteHeight(391, 2);
        int tx;
        int i;
        // In the normal state every slot from playerStart to playerEnd steps ty up by one panel
        // height plus 4, whether or not it is drawn. Entries therefore keep fixed places as others
        // appear or vanish.
        if (!GameScreen.landed) {
            for (i = playerStart; i <= playerEnd; ++i) {
                // In effect an entry shows only while its second column is 0 or below.
                if (GameScreen.menuItems[i][1] <= 0 || (GameScreen.menuItems[i][1] < 10 && GameScreen.menuItems[i][1] % 2 < 0)) {
                    // Panel frame 1 marks the selected slot, and only while that slot's value is
                    // negative; every other case uses frame 0.
                    int drawY = (GameScreen.selectedSlot == i) ? ((GameScreen.menuItems[i][1] < 0) ? 1 : 0) : 0;
                    TextMetrics.drawSprite(g, 6, ty, 391, drawY);
                    // The entry id minus 1 is split into a column and a row using the frame count
                    // of the 392 sheet, then repacked as row * 16 + column. Example: 4 frames per
                    // row and id 6 give index 5, column 1, row 1, frame 17.
                    int avatarCol = (GameScreen.menuItems[i][0] - 1) % TextMetrics.frameCount(392, 2);
                    int avatarRow = (GameScreen.menuItems[i][0] - 1) / TextMetrics.frameCount(392, 2);
                    TextMetrics.drawSprite(g, 6, ty - 3, 392, avatarRow * 16 + avatarCol);
                }
                ty -= 4 + TextMetrics.spriteHeight(391, 0);
            }
        } else {
            // After landing only one panel is drawn. Its frame flips between 0 and 1 every two
            // counts of blinkTimer, or stays at 1 while recovering, and sprite 295 is drawn over
            // it.
            tx = (GameScreen.blinkTimer / 2) % 2;
            if (GameScreen.recovering) {
                tx = 1;
            }

            TextMetrics.drawSprite(g, 6, ty, 391, tx);
            TextMetrics.drawSprite(g, 6, ty, 295, 0);
        }

        // The overlay follows either branch, so it is drawn on top of the list.
        Effects.drawOverlay(g, -1, 2);
    }

    /**
     * Draws nothing unless the player has landed or is recovering. The frame passed is 0 or 16,
     * flipping every two counts of blinkTimer; recovering holds it at 0.
     */
    private static void drawSelectionIcon(Graphics g, int lx, int ly) {
        if (GameScreen.landed || GameScreen.recovering) {
            int blinkFrame = (GameScreen.blinkTimer / 2) % 2;
            if (GameScreen.recovering) {
                blinkFrame = 0;
            }
            TextMetrics.drawSprite(g, lx, ly, 393, blinkFrame * 16, 1);
        }
    }

    // Power meter: in modes 10 and 11 a marker swings along a bar at the
    // bottom of the screen; showTrack also draws the bottom panel.
    public static void drawPowerMeter(Graphics g, int sliderPhase, boolean showTrack) {
        int tx;
        int ty;
        // The bar and marker appear only in modes 10 and 11; the bottom panel depends only on
        // showTrack.
        if (GameMode.mode() == 11 || GameMode.mode() == 10) {
            tx = TextMetrics.screenWidth / 2 - TextMetrics.spriteWidth(394, 0) / 2;
            ty = TextMetrics.screenHeight - TextMetrics.spriteHeight(394, 0) - 2;
            TextMetrics.drawSprite(g, tx, ty, 394, 0);
            // The marker position is a triangle wave of tick: 0 at tick 0, up to 5 at tick 5, back
            // to 0 at tick 10. It is clamped at 0 below tick 0 and past tick 10. Example: tick 3
            // gives 3, so the marker centre sits three fifths along the bar.
            int xStep = 5 - Math.abs(GameScreen.tick - 5);
            if (xStep < 0) {
                xStep = 0;
            }
            xStep = xStep * TextMetrics.spriteWidth(394, 0) / 5;
            tx = TextMetrics.screenWidth / 2 - TextMetrics.spriteWidth(394, 0) / 2 + xStep - TextMetrics.spriteWidth(395, 0) / 2;
            // The marker is drawn 2 pixels higher than the bar, and its centre rather than its
            // left edge lands on the computed point.
            ty = TextMetrics.screenHeight - TextMetrics.spriteHeight(394, 0) - 4;
            TextMetrics.drawSprite(g, tx, ty, 395, 0);
        }

        if (showTrack) {
            drawBottomPanel(g, sliderPhase, true, true);
        }
    }

    public static void drawBottomPanel(Graphics g, int slideOffset, boolean drawLeft, boolean drawRight) {
        // ty is the top of the message area. It sits above the screen bottom by the message
        // overflow, one row, one sprite-397 height, one sprite-1 height and 6 pixels.
        int ty = TextMetrics.screenHeight - GameScreen.messageOverflow - GameScreen.rowHeight - TextMetrics.spriteHeight(397, 0) - TextMetrics.spriteHeight(1, 0) - 6;
        // backY is how far the panel is pushed below its resting place: slideOffset 1000 gives 0
        // and 0 gives a full screen height. The corner sprites move by only half of it, so they
        // lag behind the panel while it slides.
        int backY = TextMetrics.screenHeight * (1000 - slideOffset) / 1000;
        if (drawLeft) {
            // The sprite-1 corners are placed at the screen bottom plus half the slide. The left
            // one uses frame 1 at margin, the right one frame 0 at screenWidth - margin.
            TextMetrics.drawSprite(g, margin, TextMetrics.screenHeight + backY / 2, 1, 1, 36);
        }
        if (drawRight) {
            TextMetrics.drawSprite(g, TextMetrics.screenWidth - margin, TextMetrics.screenHeight + backY / 2, 1, 0, 40);
        }
        // The slot rectangle starts one 397 height above the message area and is two 397 heights
        // taller than it, so it also covers the frame rows.
        Pointer.drawSlot(Panels.PANEL_TRACK, margin, ty + backY - TextMetrics.spriteHeight(397, 0), TextMetrics.screenWidth - 2 * margin - 2, GameScreen.messageOverflow + GameScreen.rowHeight + 2 * TextMetrics.spriteHeight(397, 0));
        // The tiled area is inset by one 397 width on each side and is the message overflow plus
        // one row tall.
        TextMetrics.drawTile(g, margin + TextMetrics.spriteWidth(397, 0), ty + backY, TextMetrics.screenWidth - 2 * margin - 2 * TextMetrics.spriteWidth(397, 0), GameScreen.messageOverflow + GameScreen.rowHeight, 397, -1, 4031211);
        // playerSprite is drawn at the inset corner of the same area, so it slides with the panel.
        GameScreen.playerSprite.draw(g, margin + TextMetrics.spriteWidth(397, 0), ty + backY, 20);
    }

    /**
     * Fills a centred black rectangle covering percent of each screen dimension; 0 draws nothing
     * visible and 100 covers the screen. Example: 240 wide at 50 gives x = 120 - 60 = 60 and width
     * 120. Values over 100 start the rectangle off-screen.
     */
    public static void drawFadeOut(Graphics g, int percent) {
        g.setColor(0, 0, 0);
        g.fillRect(TextMetrics.screenWidth / 2 - TextMetrics.screenWidth / 2 * percent / 100, TextMetrics.screenHeight / 2 - TextMetrics.screenHeight / 2 * percent / 100, TextMetrics.screenWidth * percent / 100, TextMetrics.screenHeight * percent / 100);
    }

    // Score table: three rows with a number, a value, a time and a percentage.
    // Rows slide in from alternating sides as animPhase grows.
    // showPanel=false draws only the bottom panel.
    public static void drawScoreboard(Graphics g, int animPhase, int animT, boolean showPanel) {
        // sx is the slide offset. animPhase 1000 brings every row to x = 36; smaller values push
        // even rows right and odd rows left by the same amount.
        int sx = TextMetrics.screenWidth * (1000 - animPhase) / 1000;
        int rowWidth = TextMetrics.screenWidth - 72;
        int[] columns = new int[4];
        if (showPanel) {
            columns[0] = 12;
            for (int i = 1; i <= 3; ++i) {
                // Columns 1 to 3 are the centres of three equal parts of the row after a 36-pixel
                // start. For a 240-pixel screen: rowWidth 168, part (168 - 36) / 3 = 44, centres
                // 22, 66 and 110, plus 36 gives 58, 102 and 146.
                columns[i] = (rowWidth - 36) / 3 * ((i << 1) - 1) / 2 + 36;
            }
            int rowH = TextMetrics.spriteHeight(396, 0);
            // Each row is followed by a gap of two row heights plus 6, so rows repeat every 3 *
            // rowH + 6 pixels below animT.
            int rowGap = rowH * 2 + 6;
            for (int i = 0; i < 3; ++i) {
                int side = ((i % 2 == 1) ? -1 : 1);
                TextMetrics.drawTile(g, 36 + sx * side, animT + (rowH + rowGap) * i, rowWidth, rowH, 396, 16777215, -1);
                // The column headers, sprite 398 frames 0 to 2, are drawn once, 63 pixels above
                // the first row, and slide with it.
                if (i == 0) {
                    for (int column = 1; column <= 3; column++) {
                        TextMetrics.drawSprite(g, 36 + sx * side + columns[column], animT + (rowH + rowGap) * i - 63, 398, column - 1, 17);
                    }
                }
                TextMetrics.drawNumber(g, 36 + sx * side + columns[0], animT + (rowH + rowGap) * i - 6, i + 1, 17, 344);
                // Row i shows values once selectedDifficulty reaches i - 1. Rows 0 and 1 show them
                // from difficulty 0, and row 2 needs at least 1. Other rows get the frame-2
                // placeholder of 345 in all three value columns.
                if (GameScreen.selectedDifficulty >= i - 1) {
                    TextMetrics.drawNumber(g, 36 + sx * side + columns[1], animT + (rowH + rowGap) * i - 6, GameScreen.rankScores[i], 17, 344);
                    // A time is shown only for a row at 100 percent or more; otherwise column 2
                    // gets the placeholder. The time uses the same digit split as the status-bar
                    // timer and starts left of the column centre by half of four digit widths plus
                    // one separator width.
                    if (GameScreen.rankPercents[i] >= 100) {
                        int time = GameScreen.rankTimes[i];
                        int digitY = animT + (rowH + rowGap) * i - 6;
                        int digitX = 36 + sx * side + columns[2] - ((TextMetrics.spriteWidth(344, 0) << 2) + TextMetrics.spriteWidth(345, 0)) / 2;
                        TextMetrics.drawSprite(g, digitX, digitY, 344, time / 600);
                        // Each separator overlaps its neighbours: the pen backs off a quarter of
                        // the separator width before it and moves three quarters after it. Frame 1
                        // follows the minutes and frame 0 precedes the tenths.
                        digitX = digitX + TextMetrics.spriteWidth(344, 0) - TextMetrics.spriteWidth(345, 0) / 4;
                        TextMetrics.drawSprite(g, digitX, digitY, 345, 1);
                        digitX += TextMetrics.spriteWidth(345, 0) * 3 / 4;
                        TextMetrics.drawSprite(g, digitX, digitY, 344, time % 600 / 100);
                        digitX += TextMetrics.spriteWidth(344, 0);
                        TextMetrics.drawSprite(g, digitX, digitY, 344, time % 100 / 10);
                        digitX = digitX + TextMetrics.spriteWidth(344, 0) - TextMetrics.spriteWidth(345, 0) / 4;
                        TextMetrics.drawSprite(g, digitX, digitY, 345, 0);
                        TextMetrics.drawSprite(g, digitX + TextMetrics.spriteWidth(345, 0) * 3 / 4, digitY, 344, time % 10);
                    } else {
                        TextMetrics.drawSprite(g, 36 + sx * side + columns[2], animT + (rowH + rowGap) * i - 6, 345, 2, 17);
                    }
                    TextMetrics.drawNumber(g, 36 + sx * side + columns[3] - TextMetrics.spriteWidth(345, 0) / 2, animT + (rowH + rowGap) * i - 6, GameScreen.rankPercents[i], 17, 344);
                    // The percent sign, frame 3 of 345, is placed by counting digits: 1 below 10,
                    // 2 below 100, 3 otherwise. It is shifted right of the number's x by half that
                    // many digit widths.
                    int digits = 1;
                    if (GameScreen.rankPercents[i] >= 10) {
                        digits = 2;
                    }

                    if (GameScreen.rankPercents[i] >= 100) {
                        digits = 3;
                    }

                    TextMetrics.drawSprite(g, 36 + sx * side + columns[3] - TextMetrics.spriteWidth(345, 0) / 2 + digits * TextMetrics.spriteWidth(344, 0) / 2, animT + (rowH + rowGap) * i - 6, 345, 3);

                } else {
                    TextMetrics.drawSprite(g, 36 + sx * side + columns[1], animT + (rowH + rowGap) * i - 6, 345, 2, 17);
                    TextMetrics.drawSprite(g, 36 + sx * side + columns[2], animT + (rowH + rowGap) * i - 6, 345, 2, 17);
                    TextMetrics.drawSprite(g, 36 + sx * side + columns[3], animT + (rowH + rowGap) * i - 6, 345, 2, 17);
                }
            }
            boolean drawRight = true;
            // At difficulty 3 the bottom panel's right corner is left out. Without showPanel, no
            // rows are drawn and only the left corner appears.
            if (GameScreen.selectedDifficulty == 3) {
                drawRight = false;
            }

            drawBottomPanel(g, animPhase, true, drawRight);
            return;
        }
        drawBottomPanel(g, animPhase, true, false);
    }

    // Scene: draws the backdrop, the ground and every visible track row from
    // far to near, then the entities that lie between each row and the next.
    public static void drawScene(Graphics g, int scrollPos, int trackPos, int depthScale, int entityIndex, int extra) {
        // Row r is drawn r lines below the horizon before lift and uses depth terrainY[rows - r -
        // 1], so row 0 is the farthest and rows - 1 the nearest.
        int horizonY = TextMetrics.screenHeight / 2;
        int rows = GameScreen.viewHeight;
        // A row's world-to-screen factor is rowWidth / depthScale. rowWidth runs from depthScale /
        // 20 at row 0 to just under depthScale at the last row. Example: with depthScale 2000, row
        // 0 shrinks widths to 1/20 and the middle row to about half.
        int nearWidth = depthScale / 20;
        int widthRange = depthScale - nearWidth;
        int markWidth = TextMetrics.screenWidth / 20;
        // Lift scale grows linearly from nearScale at row 0 towards farScale at the last row, and
        // heightDiv divides it back down. Example: horizonY 160 and 100 rows give nearScale 80,
        // farScale 240 and heightDiv 240 * 2000 / 1800 = 266, plus 80 because 160 falls short of
        // 240, making 346.
        int nearScale = horizonY / 4 * 200 / rows;
        int farScale = (horizonY << 1) * (rows + 200) / 400;
        int scaleRange = farScale - nearScale;
        int heightDiv = farScale * 2000 / (600 + rows * 12);
        int overflow = 240 - horizonY;
        if (overflow > 0) {
            heightDiv += overflow;
        }
        int rowColor = 0;
        int nextEntityPos = -1;
        // dust is set when the two ammo counts together exceed 200; it adds sprite-389 puffs at
        // the rear feet.
        int dust = 0;
        if (GameScreen.ammoA + GameScreen.ammoB > 200) {
            dust = 1;
        }

        // Shake moves both the scroll and the horizon. Only the shakeAmount term takes the random
        // sign, as (Rng.next(2) << 1) - 1 turns 0 or 1 into -1 or +1; the Rng.next(30) / 2 + 6
        // part is always added. shakeRange is a divisor here and must not be 0 while shaking.
        if (GameScreen.shakeEnabled) {
            scrollPos += Rng.next(30) / 2 + 6 + GameScreen.shakeAmount * 20 * 6 / (GameScreen.shakeRange << 1) * ((Rng.next(2) << 1) - 1);
            horizonY += Rng.next(30) / 2 + 6 + GameScreen.shakeAmount * 20 * 6 / (GameScreen.shakeRange << 1) * ((Rng.next(2) << 1) - 1);
        }

        // A negative entityIndex means no entities are drawn. Otherwise nextEntityPos is the track
        // position of the next entity, and the row loop takes entities from this index down to 0.
        if (entityIndex >= 0) {
            nextEntityPos = TrackLayout.positionAt(TrackLayout.points[entityIndex]);
        }

        // Both tables are rebuilt each frame. rowAtY has one slot past the last screen line, so
        // the thickness scan can read index screenHeight without leaving the array.
        int[] rowAtY = new int[TextMetrics.screenHeight + 1];
        boolean[] rowVisible = new boolean[rows];
        int lowest = 0;
        // Starting at rows - 1 and stepping by 2, this loop runs its body once, for the nearest
        // row. lowest becomes that row's screen line after lift, or stays 0 if that line is above
        // the top.
        for (int row = rows - 1; row < rows; row += 2) {
            short depth = terrainY[rows - row - 1];
            int scale = nearScale + scaleRange * row / rows;
            int height = Terrain.heightAt(depth + trackPos) / 8;
            int lift = height * scale / heightDiv;
            if (lowest < horizonY + row - lift) {
                lowest = horizonY + row - lift;
            }
        }

        baseY = lowest;
        // Whatever lift the nearest row has, shiftY moves the whole scene so that row lands on the
        // bottom screen line; a raised near row pushes everything down by the same amount.
        int shiftY = TextMetrics.screenHeight - baseY;
        // Each screen line keeps the last row that lands on it
        for (int row = 0; row < rows; row += 2) {
            // Only even rows are tested here, so odd rows never get rowVisible and never draw a
            // strip, though they still place entities in the main loop. Lines outside the screen
            // are skipped.
            short depth = terrainY[rows - row - 1];
            int scale = nearScale + scaleRange * row / rows;
            int height = Terrain.heightAt(depth + trackPos) / 8;
            int screenY = horizonY + shiftY + row - height * scale / heightDiv;
            if (screenY >= 0 && screenY < TextMetrics.screenHeight) {
                if (rowAtY[screenY] != 0) {
                    rowVisible[rowAtY[screenY]] = false;
                }

                rowAtY[screenY] = row;
                rowVisible[row] = true;
            }
        }

        // The character is centred horizontally by its body sprite width, and every part below is
        // placed relative to this x.
        int playerX = TextMetrics.screenWidth / 2 - TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2;
        // The sky reaches down to the shifted horizon. Its theme is worldIndex / 3, the same index
        // that selects the palette slice.
        Effects.drawSky(g, scrollPos, horizonY + shiftY, 100 + (shiftY << 1) / 6, true, GameScreen.worldIndex / 3, true, true, true, false);

        g.setColor(palette[3 + GameScreen.worldIndex / 3 * 36], palette[4 + GameScreen.worldIndex / 3 * 36], palette[5 + GameScreen.worldIndex / 3 * 36]);
        // The ground base, palette entries 3 to 5 of the theme, fills from the shifted horizon to
        // 60 pixels past the screen bottom before any strip is drawn over it.
        g.fillRect(0, horizonY + shiftY, TextMetrics.screenWidth, TextMetrics.screenHeight - (horizonY + shiftY - 60));

        // Rows past rows take negative depths from wallHeights, so they sample track positions
        // behind trackPos. Each row's entity window ends at the next row's depth; after the last
        // extra row it ends at -1.
        for (int row = 0; row < rows + extraSamples; row++) {
            short depth;
            short nextDepth;
            if (row < rows) {
                depth = terrainY[rows - row - 1];
                if (row < rows - 1) {
                    nextDepth = terrainY[rows - row - 2];
                } else {
                    nextDepth = wallHeights[0];
                }
            } else {
                depth = wallHeights[row - rows];
                if (row < rows + extraSamples - 1) {
                    nextDepth = wallHeights[row - rows + 1];
                } else {
                    nextDepth = -1;
                }
            }

            // Rows whose track position falls outside the terrain data draw no strip and take no
            // entities, even when an entity lies in their window.
            if (depth + trackPos < Terrain.layers[0].length && depth + trackPos >= 0) {
                int scale = nearScale + scaleRange * row / rows;
                int height = Terrain.heightAt(depth + trackPos) / 8;
                int lift = height * scale / heightDiv;
                int rowWidth = nearWidth + widthRange * row / rows;
                // Brightness comes from terrain height. Height 0 gives 96, which toAlphaColor
                // darkens; 128 gives 255, the brightest; height 25 gives 127, which leaves the
                // colour unchanged.
                int light = 96 + height * 159 / 128;
                if (row < rows && rowVisible[row]) {
                    // blend mixes the theme's strip colours at palette 12 and 18 with weights 31 -
                    // blend and blend. Blend 0 uses the first colour alone and 31 uses the second
                    // alone.
                    int blend = Terrain.layers[0][depth + trackPos] / 1024;
                    int stripOffset = Terrain.offsetOf(depth + trackPos);
                    int stripSize = Terrain.sizeOf(depth + trackPos);
                    // Strip centre and width are projected with this row's factor, and left is the
                    // strip's left edge after the screen centre is added.
                    int relX = (stripOffset - scrollPos) * rowWidth / depthScale;
                    int stripW = stripSize * rowWidth / depthScale;
                    int stripStart = relX - stripW / 2;
                    int left = stripStart + TextMetrics.screenWidth / 2;
                    // Thicken the row down to the next screen line that has a row
                    int thickness = 1;
                    // The strip is stretched down over empty screen lines until the next line that
                    // holds a row, or the bottom. A strip whose next line is off-screen keeps
                    // thickness 1.
                    if (horizonY + row - lift + shiftY + 1 < TextMetrics.screenHeight && horizonY + row - lift + shiftY + 1 >= 0) {
                        for (; rowAtY[horizonY + row - lift + shiftY + thickness] == 0 && horizonY + row - lift + shiftY + thickness < TextMetrics.screenHeight; thickness++) {
                        }
                    }

                    int baseColor;
                    if (blend == 0) {
                        baseColor = (palette[12 + GameScreen.worldIndex / 3 * 36] << 16) + (palette[12 + GameScreen.worldIndex / 3 * 36 + 1] << 8)
                                + palette[12 + GameScreen.worldIndex / 3 * 36 + 2];
                    } else {
                        baseColor = mixColor(palette[12 + GameScreen.worldIndex / 3 * 36], palette[12 + GameScreen.worldIndex / 3 * 36 + 1], palette[12 + GameScreen.worldIndex / 3 * 36 + 2],
                                31 - blend, palette[18 + GameScreen.worldIndex / 3 * 36], palette[18 + GameScreen.worldIndex / 3 * 36 + 1],
                                palette[18 + GameScreen.worldIndex / 3 * 36 + 2], blend);
                    }
                    int lit = toAlphaColor(red(baseColor), green(baseColor), blue(baseColor), light);
                    // The lit colour is blended towards a far colour with weight row for itself
                    // and rows - row for the far colour. Row 0 is therefore all far colour and the
                    // last row almost all lit. When blend is above 0, the far colour is itself
                    // mixed from palette 15 and 21 with the blend weights.
                    if (blend == 0) {
                        rowColor = mixColor(red(lit), green(lit), blue(lit), row, palette[15 + GameScreen.worldIndex / 3 * 36], palette[15 + GameScreen.worldIndex / 3 * 36 + 1],
                                palette[15 + GameScreen.worldIndex / 3 * 36 + 2], rows - row);
                    } else {
                        int farColor = mixColor(palette[15 + GameScreen.worldIndex / 3 * 36], palette[15 + GameScreen.worldIndex / 3 * 36 + 1], palette[15 + GameScreen.worldIndex / 3 * 36 + 2],
                                31 - blend, palette[21 + GameScreen.worldIndex / 3 * 36], palette[21 + GameScreen.worldIndex / 3 * 36 + 1],
                                palette[21 + GameScreen.worldIndex / 3 * 36 + 2], blend);
                        rowColor = mixColor(red(lit), green(lit), blue(lit), row, red(farColor), green(farColor), blue(farColor), rows - row);
                    }
                    // rowColor keeps its value after the row ends. The character's shadow and
                    // entity underlines use the colour of the last strip drawn, which may belong
                    // to an earlier row.
                    g.setColor(rowColor);
                    int lineBase = (palette[30 + GameScreen.worldIndex / 3 * 36] << 16) + (palette[30 + GameScreen.worldIndex / 3 * 36 + 1] << 8)
                            + palette[30 + GameScreen.worldIndex / 3 * 36 + 2];
                    int lineLit = toAlphaColor(red(lineBase), green(lineBase), blue(lineBase), light);
                    // markColor is built the same way from palette 30 and 33. It colours marked
                    // strips, centre marks and dashes.
                    int markColor = mixColor(red(lineLit), green(lineLit), blue(lineLit), row,
                            palette[33 + GameScreen.worldIndex / 3 * 36], palette[33 + GameScreen.worldIndex / 3 * 36 + 1], palette[33 + GameScreen.worldIndex / 3 * 36 + 2], rows - row);
                    // With highlightEnabled, bit 0x4000 of layer 2 paints the whole strip in
                    // markColor instead of rowColor.
                    if (highlightEnabled && (Terrain.layers[2][depth + trackPos] & 0x4000) != 0) {
                        g.setColor(markColor);
                    }

                    // Thickness 1 draws a single line; otherwise the rectangle is one line taller
                    // than the gap, so neighbouring strips overlap by a line.
                    if (thickness == 1) {
                        g.drawLine(left, horizonY + row - lift + shiftY, left + stripW, horizonY + row - lift + shiftY);
                    } else {
                        g.fillRect(left, horizonY + row - lift + shiftY, stripW, thickness + 1);
                    }

                    // Without the layer-1 dash bits, layer 2 bit 0x2000 adds a centre mark. The
                    // mark is markWidth, a twentieth of the screen, at full scale and is shrunk by
                    // the row factor.
                    if ((Terrain.layers[1][depth + trackPos] & 0x2000) == 0 && (Terrain.layers[1][depth + trackPos] & 0x4000) == 0) {
                        if (highlightEnabled && (Terrain.layers[2][depth + trackPos] & 0x2000) != 0) {
                            g.setColor(markColor);
                            int markSpan = markWidth * rowWidth / depthScale;
                            if (thickness == 1) {
                                g.drawLine(left + stripW / 2 - markSpan / 2, horizonY + row - lift + shiftY,
                                        left + stripW / 2 + markSpan / 2, horizonY + row - lift + shiftY);
                            } else {
                                g.fillRect(left + stripW / 2 - markSpan / 2, horizonY + row - lift + shiftY, markSpan, thickness + 1);
                            }
                        }
                    } else {
                        // Dashed edge: every other tenth of the strip
                        int pattern = (Terrain.layers[1][depth + trackPos] & 0x6000) / 8192 - 1;
                        g.setColor(markColor);
                        // pattern comes from the two layer-1 bits: 0x2000 gives 0, 0x4000 gives 1,
                        // and both give 2. Only tenths seen while pattern is 1 are drawn, and
                        // pattern toggles each tenth. Starting at 1 draws tenths 0, 2, 4, 6, 8;
                        // starting at 0 draws 1, 3, 5, 7, 9; starting at 2 skips tenth 0 and then
                        // matches the 0 case.
                        for (int part = 0; part < 10; part++) {
                            if (pattern == 1) {
                                int from = stripW * part / 10;
                                int to = stripW * (part + 1) / 10;
                                if (thickness == 1) {
                                    g.drawLine(left + from, horizonY + row - lift + shiftY, left + to, horizonY + row - lift + shiftY);
                                } else {
                                    g.fillRect(left + from, horizonY + row - lift + shiftY, to - from, thickness + 1);
                                }
                            }
                            pattern = (pattern + 1) % 2;
                        }
                    }
                }

                // An entity is taken while its position lies above nextDepth + trackPos and at
                // most depth + trackPos. Each branch then moves to the next lower index and
                // rereads its position, or sets entityIndex to -1 after index 0, which ends entity
                // drawing for the frame. Entities are placed in any row in range, including rows
                // whose strip was hidden and the extra rows.
                if (entityIndex >= 0) {
                    // Entities positioned between this row and the next one
                    while (nextEntityPos <= depth + trackPos && nextEntityPos > nextDepth + trackPos && nextEntityPos != -1 && entityIndex >= 0) {
                        short kind = TrackLayout.points[entityIndex];
                        int entityX = 0;
                        int frames = 0;
                        int sprite = -1;
                        int spriteFlags = 0;
                        int groundOffset = 0;
                        int underline = 0;
                        if (kind == 1) {
                            // The player's character
                            int rise = (GameMode.floorAt(trackPos) - GameScreen.cameraY) / 16;
                            int burst = 0;
                            int bounce;
                            GameScreen.lastAim = bounce = rise * farScale / heightDiv;
                            // Every Navigation offset in this block is multiplied by 6 / 4, with
                            // truncation toward zero. Example: a footLift of 3 gives -18 / 4 = -4,
                            // and a footSpread of 8 gives 12.
                            int footLift = -Navigation.footLift * 6 / 4;
                            // bodyLift starts at half the foot sprite height less the scaled body
                            // lift. It is subtracted from the y of every part above the feet, so a
                            // larger value raises them.
                            int bodyLift = TextMetrics.spriteHeight(Navigation.footSprite, 0) / 2 - Navigation.bodyLift * 6 / 4;
                            int footSpread = Navigation.footSpread * 6 / 4;
                            int rearSpread = Navigation.rearFootSpread * 6 / 4;
                            int footShift = Navigation.footShift * 6 / 4;
                            int turnShift = 0;
                            int sink = 0;
                            int leftKick = 0;
                            int rightKick = 0;
                            int accessoryX = 0;
                            int accessoryY = 0;
                            // Weapon 2 lifts the right foot and weapon 1 the left, in proportion
                            // to speed over topSpeed, capped at 9 pixels. A lift above 1 sets
                            // the flash flag, which is drawn and cleared further down this method.
                            if (GameScreen.weaponType == 2 && GameScreen.weaponLevel > 2 && !GameScreen.frozen) {
                                // Example: weaponLevel 4 gives kick 6, so rightKick is 6 at full
                                // speed and 3 at half speed. topSpeed is a divisor and must not be
                                // 0 here.
                                int kick = GameScreen.weaponLevel * 6 / 4;
                                rightKick = kick * GameScreen.speed / GameScreen.topSpeed;
                                if (rightKick > 1) {
                                    GameScreen.flashLeft = true;
                                }

                                if (rightKick > 9) {
                                    rightKick = 9;
                                }
                            }

                            if (GameScreen.weaponType == 1 && GameScreen.weaponLevel > 2 && !GameScreen.frozen) {
                                // The left kick uses a factor of 6 / 8, half the right one: level
                                // 4 gives 3 at full speed.
                                int kick = GameScreen.weaponLevel * 6 / 8;
                                leftKick = kick * GameScreen.speed / GameScreen.topSpeed;
                                if (leftKick > 1) {
                                    GameScreen.flashRight = true;
                                }

                                if (leftKick > 9) {
                                    leftKick = 9;
                                }
                            }

                            // steerState 1 and 2 shift the feet left by half and all of turnShift,
                            // 3 and 4 shift them right, and 0 leaves them centred. Example:
                            // turnShift 8 gives -4 * 6 / 4 = -6 in state 1 and -12 in state 2.
                            if (GameScreen.steerState == 1) {
                                turnShift = -Navigation.turnShift / 2 * 6 / 4;
                            }

                            if (GameScreen.steerState == 2) {
                                turnShift = -Navigation.turnShift * 6 / 4;
                            }

                            if (GameScreen.steerState == 3) {
                                turnShift = Navigation.turnShift / 2 * 6 / 4;
                            }

                            if (GameScreen.steerState == 4) {
                                turnShift = Navigation.turnShift * 6 / 4;
                            }

                            // The accessory swings the opposite way from the feet, scaled by
                            // swingPercent. Example: a swing of 10 at 50 percent adds 15 * 50 /
                            // 100 = 7 in state 2 and subtracts 7 in state 4.
                            if (Navigation.accessoryIndex() >= 0) {
                                accessoryX = (Navigation.accessoryX + Navigation.accessoryShiftX) * 6 / 4;
                                accessoryY = (Navigation.accessoryY + Navigation.accessoryShiftY) * 6 / 4;
                                if (GameScreen.steerState == 1) {
                                    accessoryX += Navigation.accessorySwing / 2 * 6 / 4 * Navigation.swingPercent / 100;
                                }

                                if (GameScreen.steerState == 2) {
                                    accessoryX += Navigation.accessorySwing * 6 / 4 * Navigation.swingPercent / 100;
                                }

                                if (GameScreen.steerState == 3) {
                                    accessoryX += -Navigation.accessorySwing / 2 * 6 / 4 * Navigation.swingPercent / 100;
                                }

                                if (GameScreen.steerState == 4) {
                                    accessoryX += -Navigation.accessorySwing * 6 / 4 * Navigation.swingPercent / 100;
                                }
                            }

                            // When bounce is negative, the feet get half of it back as sink, so
                            // they rise only half as far as the body.
                            if (bounce < 0) {
                                sink = -bounce / 2;
                            }

                            // Random jitter of each body part, scaled by speed
                            if (!HG.isPaused()) {
                                // Each bound passed to Rng.next grows by 1 for every 15000 (X) or
                                // 25000 (Y) that fuelLeft is below 100000. Pairs 5 and 6 use 10000
                                // and 20000, so they jitter more. Each draw is halved, given a
                                // random sign and scaled by speed * 6 / 1440, so at speed 0 there
                                // is no jitter.
                                shakeX1 = (Rng.next((100000 - GameScreen.fuelLeft) / 15000 + 1) + 1) / 2 * (-1 + (Rng.next(2) << 1)) * GameScreen.speed * 6 / 1440;
                                shakeY1 = (Rng.next((100000 - GameScreen.fuelLeft) / 25000 + 1) + 1) / 2 * (-1 + (Rng.next(2) << 1)) * GameScreen.speed * 6 / 1440;
                                shakeX2 = (Rng.next((100000 - GameScreen.fuelLeft) / 15000 + 1) + 1) / 2 * (-1 + (Rng.next(2) << 1)) * GameScreen.speed * 6 / 1440;
                                shakeY2 = (Rng.next((100000 - GameScreen.fuelLeft) / 25000 + 1) + 1) / 2 * (-1 + (Rng.next(2) << 1)) * GameScreen.speed * 6 / 1440;
                                shakeX3 = (Rng.next((100000 - GameScreen.fuelLeft) / 15000 + 1) + 1) / 2 * (-1 + (Rng.next(2) << 1)) * GameScreen.speed * 6 / 1440;
                                shakeY3 = (Rng.next((100000 - GameScreen.fuelLeft) / 25000 + 1) + 1) / 2 * (-1 + (Rng.next(2) << 1)) * GameScreen.speed * 6 / 1440;
                                shakeX4 = (Rng.next((100000 - GameScreen.fuelLeft) / 15000 + 1) + 1) / 2 * (-1 + (Rng.next(2) << 1)) * GameScreen.speed * 6 / 1440;
                                shakeY4 = (Rng.next((100000 - GameScreen.fuelLeft) / 25000 + 1) + 1) / 2 * (-1 + (Rng.next(2) << 1)) * GameScreen.speed * 6 / 1440;
                                shakeX5 = (Rng.next((100000 - GameScreen.fuelLeft) / 10000 + 1) + 1) / 2 * (-1 + (Rng.next(2) << 1)) * GameScreen.speed * 6 / 1440;
                                shakeY5 = (Rng.next((100000 - GameScreen.fuelLeft) / 20000 + 1) + 1) / 2 * (-1 + (Rng.next(2) << 1)) * GameScreen.speed * 6 / 1440;
                                shakeX6 = (Rng.next((100000 - GameScreen.fuelLeft) / 10000 + 1) + 1) / 2 * (-1 + (Rng.next(2) << 1)) * GameScreen.speed * 6 / 1440;
                                shakeY6 = (Rng.next((100000 - GameScreen.fuelLeft) / 20000 + 1) + 1) / 2 * (-1 + (Rng.next(2) << 1)) * GameScreen.speed * 6 / 1440;
                            }

                            // Shadow line under the character
                            int barRange = TextMetrics.spriteWidth(Navigation.bodySprite, 0) - 60;
                            // The shadow follows bounce: at 0 it is barRange long, at -50 half of
                            // that, at -100 nothing. It stays centred; at bounce 0 it runs from 30
                            // pixels inside the body's left edge to 30 inside its right edge, 6
                            // pixels above the bottom, in two thirds of rowColor.
                            int barLength = barRange * (bounce + 100) / 100;
                            int barStart = 30 + (barRange - barLength) / 2;
                            g.setColor((red(rowColor) << 1) / 3, (green(rowColor) << 1) / 3, (blue(rowColor) << 1) / 3);
                            g.drawLine(playerX + barStart, TextMetrics.screenHeight - 6, playerX + barStart + barLength, TextMetrics.screenHeight - 6);

                            // Fill values replace the random X jitter of feet 1 and 3 (left) or 2
                            // and 4 (right), with the rear foot moving twice as far. Example:
                            // leftFill 10 gives shakeX3 = -(320 * 6) / 400 = -4 and shakeX1 = -2.
                            if (GameScreen.leftFill > 0) {
                                shakeX3 = -((GameScreen.leftFill << 5) * 6) / 400;
                                shakeX1 = -((GameScreen.leftFill << 4) * 6) / 400;
                            }

                            if (GameScreen.rightFill > 0) {
                                shakeX4 = (GameScreen.rightFill << 5) * 6 / 400;
                                shakeX2 = (GameScreen.rightFill << 4) * 6 / 400;
                            }

                            // A crash spreads the feet by screenWidth * knockbackLevel / 20, the
                            // rear feet twice as far, and raises the body by 3. From level 5,
                            // bodyLift becomes -6, lowering the body, and burst = level - 4, so
                            // levels 5 to 8 scatter pieces further down.
                            if (GameScreen.crashing) {
                                shakeX3 -= (TextMetrics.screenWidth << 1) * GameScreen.knockbackLevel / 20;
                                shakeX1 -= TextMetrics.screenWidth * GameScreen.knockbackLevel / 20;
                                shakeX4 += (TextMetrics.screenWidth << 1) * GameScreen.knockbackLevel / 20;
                                shakeX2 += TextMetrics.screenWidth * GameScreen.knockbackLevel / 20;
                                bodyLift += 3;
                                if (GameScreen.knockbackLevel >= 5) {
                                    bodyLift = -6;
                                    burst = GameScreen.knockbackLevel - 5 + 1;
                                }
                            }

                            // Hit sparks use sprite 390 at frame (4 - hitTimer) * 16 and climb (4
                            // - hitTimer) * 12 pixels. Mask bits 1, 2 and 4 pick left, right and
                            // centre, and the centre one climbs twice as fast. Example: hitTimer 3
                            // gives frame 16, a climb of 12, and 24 for the centre.
                            if (GameScreen.hitTimer > 0) {
                                if ((GameScreen.hitMask & 1) == 1) {
                                    TextMetrics.drawSprite(g, playerX + shakeX6 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - TextMetrics.spriteWidth(390, 0),
                                            TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) / 2 - TextMetrics.spriteHeight(390, 0) / 2 - bodyLift - 6 + bounce + shakeY6
                                            - (4 - GameScreen.hitTimer << 2) * 6 / 2, 390, 4 - GameScreen.hitTimer << 4);
                                }
                                if ((GameScreen.hitMask & 2) == 2) {
                                    TextMetrics.drawSprite(g, playerX + shakeX6 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2,
                                            TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) / 2 - TextMetrics.spriteHeight(390, 0) / 2 - bodyLift - 6 + bounce + shakeY6
                                            - (4 - GameScreen.hitTimer << 2) * 6 / 2, 390, 4 - GameScreen.hitTimer << 4);
                                }
                                if ((GameScreen.hitMask & 4) == 4) {
                                    TextMetrics.drawSprite(g, playerX + shakeX6 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - TextMetrics.spriteWidth(390, 0) / 2,
                                            TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) / 2 - TextMetrics.spriteHeight(390, 0) / 2 - bodyLift - 6 + bounce + shakeY6
                                            - (4 - GameScreen.hitTimer << 3) * 6 / 2, 390, 4 - GameScreen.hitTimer << 4);
                                }
                            }
                            if (Navigation.overlaySprite != -1) {
                                TextMetrics.drawSprite(g, playerX + shakeX6 + Navigation.overlayX * 6 / 4,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - bodyLift - 6 + bounce + shakeY6 + Navigation.overlayY * 6 / 4, Navigation.overlaySprite, GameScreen.steerState);
                            }
                            // footSpread places one front foot on each side of the body centre,
                            // and each foot has its own jitter pair and kick. The frame is
                            // steerState plus 16 for each full hundred of deathCount; for example,
                            // deathCount 250 in state 2 gives frame 34.
                            TextMetrics.drawSprite(g, playerX + footShift + turnShift - TextMetrics.spriteWidth(Navigation.footSprite, 0) / 2 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - footSpread + shakeX1 + shakeX6,
                                    TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.footSprite, 0) + footLift + bounce + sink - 6 + shakeY1 + shakeY6 - leftKick, Navigation.footSprite,
                                    GameScreen.steerState + (GameScreen.deathCount / 100 << 4));
                            TextMetrics.drawSprite(g, playerX + footShift + turnShift - TextMetrics.spriteWidth(Navigation.footSprite, 0) / 2 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 + footSpread + shakeX2 + shakeX6,
                                    TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.footSprite, 0) + footLift + bounce + sink - 6 + shakeY2 + shakeY6 - rightKick, Navigation.footSprite,
                                    GameScreen.steerState + (GameScreen.deathCount / 100 << 4));
                            // Anchored parts add the pose's body anchor for this steerState
                            // (entries 2 * steerState and the next one) to a part block. The block
                            // is 10 or 20 for this sprite depending on altPose, 30 for the resting
                            // arm piece and 40 for held items and sparks. Example: pose 0 in state
                            // 2 gives the anchor (20, -39), which becomes (30, -58).
                            if (!GameScreen.altPose) {
                                TextMetrics.drawSprite(g,
                                        playerX + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1)] * 6 / 4
                                        + anchorOffsets[Navigation.pose][10 + (GameScreen.steerState << 1)] * 6 / 4 + shakeX6 + shakeX5,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - bodyLift - 6 + bounce + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1) + 1] * 6 / 4
                                        + anchorOffsets[Navigation.pose][10 + (GameScreen.steerState << 1) + 1] * 6 / 4 + shakeY6 + shakeY5, 353 + GameScreen.characterIndex, 0);
                            } else {
                                TextMetrics.drawSprite(g,
                                        playerX + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1)] * 6 / 4
                                        + anchorOffsets[Navigation.pose][20 + (GameScreen.steerState << 1)] * 6 / 4 + shakeX6 + shakeX5,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - bodyLift - 6 + bounce + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1) + 1] * 6 / 4
                                        + anchorOffsets[Navigation.pose][20 + (GameScreen.steerState << 1) + 1] * 6 / 4 + shakeY6 + shakeY5, 360 + GameScreen.characterIndex, 0);
                            }
                            // Sparks occupy slots 0 to 14, and a negative first field marks an
                            // empty slot. Their x is the stored value less particleScroll / 3 plus
                            // the held-item offset; unlike the parts around them, their y leaves
                            // out bounce. The frame is 2 below 2, 1 from 2 to 7, and Rng.next(2)
                            // above 7.
                            if (Entities.sparksActive) {
                                for (int spark = 0; spark < 15; spark++) {
                                    if (Entities.sparks[spark][0] >= 0) {
                                        int sparkFrame = 1;
                                        if (Entities.sparks[spark][0] < 2) {
                                            sparkFrame = 2;
                                        }
                                        if (Entities.sparks[spark][0] > 7) {
                                            sparkFrame = 0 + Rng.next(2);
                                        }
                                        TextMetrics.drawSprite(g,
                                                Entities.sparks[spark][1] - GameScreen.particleScroll / 3 + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1)] * 6 / 4
                                                + anchorOffsets[Navigation.pose][40 + (GameScreen.steerState << 1)] * 6 / 4 + armOffsets[GameScreen.heldItem << 1] * 6 / 4 + shakeX6 + shakeX5,
                                                TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - bodyLift - 6 + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1) + 1] * 6 / 4
                                                + anchorOffsets[Navigation.pose][40 + (GameScreen.steerState << 1) + 1] * 6 / 4
                                                + armOffsets[(GameScreen.heldItem << 1) + 1] * 6 / 4 + shakeY6 + shakeY5 + Entities.sparks[spark][2], 387, sparkFrame << 4);
                                    }
                                }
                            }
                            // A held item draws sprite 374 + characterIndex at block 40 and the
                            // item's own sprite shifted by its armOffsets pair. Both flip between
                            // frames 0 and 16 every two ticks. Otherwise sprite 367 +
                            // characterIndex sits at block 30.
                            if (GameScreen.heldItemTimer > 0 && GameScreen.heldItem != 0) {
                                TextMetrics.drawSprite(g,
                                        playerX + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1)] * 6 / 4
                                        + anchorOffsets[Navigation.pose][40 + (GameScreen.steerState << 1)] * 6 / 4 + shakeX6 + shakeX5,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - bodyLift - 6 + bounce + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1) + 1] * 6 / 4
                                        + anchorOffsets[Navigation.pose][40 + (GameScreen.steerState << 1) + 1] * 6 / 4 + shakeY6 + shakeY5, 374 + GameScreen.characterIndex,
                                        GameScreen.tick / 2 % 2 << 4);
                                TextMetrics.drawSprite(g,
                                        playerX + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1)] * 6 / 4
                                        + anchorOffsets[Navigation.pose][40 + (GameScreen.steerState << 1)] * 6 / 4 + armOffsets[GameScreen.heldItem << 1] * 6 / 4 + shakeX6 + shakeX5,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - bodyLift - 6 + bounce + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1) + 1] * 6 / 4
                                        + anchorOffsets[Navigation.pose][40 + (GameScreen.steerState << 1) + 1] * 6 / 4 + armOffsets[(GameScreen.heldItem << 1) + 1] * 6 / 4 + shakeY6
                                        + shakeY5, hatSpriteIds[GameScreen.heldItem], GameScreen.tick / 2 % 2 << 4);
                            } else {
                                TextMetrics.drawSprite(g,
                                        playerX + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1)] * 6 / 4
                                        + anchorOffsets[Navigation.pose][30 + (GameScreen.steerState << 1)] * 6 / 4 + shakeX6 + shakeX5,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - bodyLift - 6 + bounce + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1) + 1] * 6 / 4
                                        + anchorOffsets[Navigation.pose][30 + (GameScreen.steerState << 1) + 1] * 6 / 4 + shakeY6 + shakeY5, 367 + GameScreen.characterIndex, 0);
                            }
                            // Sprite 346 + characterIndex is drawn at the bare anchor, with
                            // steerState as its frame.
                            TextMetrics.drawSprite(g, playerX + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1)] * 6 / 4 + shakeX6 + shakeX5,
                                    TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - bodyLift - 6 + bounce + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1) + 1] * 6 / 4 + shakeY6
                                    + shakeY5, 346 + GameScreen.characterIndex, GameScreen.steerState);
                            // steerState decides which rear foot goes behind the body. For 3 and 4
                            // the left one (-rearSpread) is drawn here and the right one after the
                            // body; for 1 and 2 it is the reverse. State 0 draws both feet here
                            // and again after the body. Dust puffs use frame (frameCounter % 3) *
                            // 16, with 512 added on the left foot.
                            if (GameScreen.steerState == 3 || GameScreen.steerState == 4 || GameScreen.steerState == 0) {
                                if (dust != 0) {
                                    TextMetrics.spriteWidth(Navigation.footSprite, 0);
                                    TextMetrics.drawSprite(g, playerX + footShift - 0 - TextMetrics.spriteWidth(389, 0) / 2 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - rearSpread + shakeX6,
                                            TextMetrics.screenHeight - TextMetrics.spriteHeight(389, 0) + bounce - bodyLift - 6 + shakeY3 + shakeY6, 389, (GameScreen.frameCounter % 3 << 4) + 512);
                                }
                                TextMetrics.drawSprite(g, playerX + footShift - TextMetrics.spriteWidth(Navigation.footSprite, 0) / 2 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - rearSpread + shakeX3 + shakeX6,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.footSprite, 0) + bounce + sink - 6 + shakeY3 + shakeY6 - leftKick, Navigation.footSprite,
                                        GameScreen.steerState + (GameScreen.deathCount / 100 << 4));
                            }
                            if (GameScreen.steerState == 1 || GameScreen.steerState == 2 || GameScreen.steerState == 0) {
                                if (dust != 0) {
                                    TextMetrics.spriteWidth(Navigation.footSprite, 0);
                                    TextMetrics.drawSprite(g, playerX + footShift - 0 - TextMetrics.spriteWidth(389, 0) / 2 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 + rearSpread + shakeX6,
                                            TextMetrics.screenHeight - TextMetrics.spriteHeight(389, 0) + bounce - bodyLift - 6 + shakeY4 + shakeY6, 389, GameScreen.frameCounter % 3 << 4);
                                }
                                TextMetrics.drawSprite(g, playerX + footShift - TextMetrics.spriteWidth(Navigation.footSprite, 0) / 2 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 + rearSpread + shakeX4 + shakeX6,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.footSprite, 0) + bounce + sink - 6 + shakeY4 + shakeY6 - rightKick, Navigation.footSprite,
                                        GameScreen.steerState + (GameScreen.deathCount / 100 << 4));
                            }
                            // The body is drawn after the rear feet chosen above. Its rectangle
                            // goes to Pointer.drawSlot in two halves: the top half, extended 48
                            // pixels upward, as PANEL_BODY_TOP and the bottom half as
                            // PANEL_BODY_BOTTOM.
                            TextMetrics.drawSprite(g, playerX + shakeX6, TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - bodyLift - 6 + bounce + shakeY6, Navigation.bodySprite, GameScreen.steerState);
                            Pointer.drawSlot(Panels.PANEL_BODY_TOP, playerX + shakeX6, TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - bodyLift - 6 + bounce + shakeY6 - 48, TextMetrics.spriteWidth(Navigation.bodySprite, 0),
                                    TextMetrics.spriteHeight(Navigation.bodySprite, 0) / 2 + 48);
                            Pointer.drawSlot(Panels.PANEL_BODY_BOTTOM, playerX + shakeX6, TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) / 2 - bodyLift - 6 + bounce + shakeY6, TextMetrics.spriteWidth(Navigation.bodySprite, 0),
                                    TextMetrics.spriteHeight(Navigation.bodySprite, 0) / 2);
                            if (GameScreen.showMeter) {
                                int meterTop = TextMetrics.spriteHeight(Navigation.footSprite, 0) - Navigation.bodyLift;
                                // The level is (meterTop + 6 - bounce - shakeY6) divided by the
                                // height of the base sprite in column 5 of the selected item, so
                                // that height must not be 0. Example: meterTop 40, no bounce or
                                // jitter and a 12-pixel sprite give 46 / 12 = 3. The level is
                                // added to that base id.
                                int level = (meterTop + 6 - bounce - shakeY6) / TextMetrics.spriteHeight(GameScreen.menuItems[GameScreen.selectedSlot][5], 0);
                                if (level > 3) {
                                    level = 3;
                                }
                                // With meterBlink on, a full meter shows level 2 for 3 of every 6
                                // frames.
                                if (GameScreen.meterBlink && level == 3 && GameScreen.frameCounter % 6 < 3) {
                                    level = 2;
                                }
                                int meterSprite = level + GameScreen.menuItems[GameScreen.selectedSlot][5];
                                TextMetrics.drawSprite(g, playerX + shakeX6 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - TextMetrics.spriteWidth(meterSprite, 0) / 2, TextMetrics.screenHeight - meterTop - 6 + bounce + shakeY6,
                                        meterSprite, 0);
                            }
                            // The accessory is drawn only while its index is valid and a sprite is
                            // set. It is centred on the body, shifted by the swing computed above,
                            // with steerState as frame.
                            if (Navigation.accessoryIndex() >= 0 && Navigation.accessorySprite >= 0) {
                                TextMetrics.drawSprite(g, playerX + shakeX6 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - TextMetrics.spriteWidth(Navigation.accessorySprite, 0) / 2 + accessoryX,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) / 2 - TextMetrics.spriteHeight(Navigation.accessorySprite, 0) / 2 - bodyLift - 6 + bounce + shakeY6 + accessoryY, Navigation.accessorySprite,
                                        GameScreen.steerState);
                            }
                            int toolSprite;
                            // Tool 134 hangs at the block-20 anchor, centred and 12 pixels lower.
                            // Its frame is 16 only while column 1 lies strictly between 1 - column
                            // 4 and -1, and 0 otherwise. Example: column 4 = 5 gives frame 16 for
                            // -3 and -2.
                            if (GameScreen.showTool && (toolSprite = GameScreen.menuItems[GameScreen.selectedSlot][5]) == 134) {
                                int toolFrame = 16;
                                if (GameScreen.menuItems[GameScreen.selectedSlot][1] <= -GameScreen.menuItems[GameScreen.selectedSlot][4] + 1 || GameScreen.menuItems[GameScreen.selectedSlot][1] >= -1) {
                                    toolFrame = 0;
                                }
                                TextMetrics.drawSprite(g,
                                        playerX + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1)] * 6 / 4
                                        + anchorOffsets[Navigation.pose][20 + (GameScreen.steerState << 1)] * 6 / 4 - TextMetrics.spriteWidth(toolSprite, 0) / 2 + shakeX6 + shakeX5,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - bodyLift - 6 + bounce + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1) + 1] * 6 / 4
                                        + anchorOffsets[Navigation.pose][20 + (GameScreen.steerState << 1) + 1] * 6 / 4 - TextMetrics.spriteHeight(toolSprite, 0) + shakeY6 + shakeY5 + 12, toolSprite,
                                        toolFrame);
                            }
                            // Pieces appear only for burst 1 to 4 and while not paused. There are
                            // 25 - 3 * burst of them, 22 at burst 1 and 13 at burst 4, scattered
                            // over the body's width and lower half, with the spread scaled by
                            // burst / 2.
                            if (burst > 0 && burst < 5 && !HG.isPaused()) {
                                for (int piece = 0; piece < 25 - burst * 3; piece++) {
                                    int dx = Rng.next(TextMetrics.spriteWidth(Navigation.bodySprite, 0)) - TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2;
                                    int dy = Rng.next(TextMetrics.spriteHeight(Navigation.bodySprite, 0) / 2);
                                    int offsetX = dx * burst / 2;
                                    int offsetY = dy * burst / 2;
                                    TextMetrics.drawSprite(g, playerX + shakeX6 + offsetX + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - TextMetrics.spriteWidth(388, 0) / 2,
                                            TextMetrics.screenHeight - offsetY - bodyLift - 6 + bounce + shakeY6 - TextMetrics.spriteHeight(388, 0) / 2, 388, Rng.next(5) << 4);
                                }
                            }
                            // flashTimer uses the same frame steps as the hit sparks, (4 -
                            // flashTimer) * 16, but stays centred on the body without climbing.
                            if (GameScreen.flashTimer > 0) {
                                TextMetrics.drawSprite(g, playerX + shakeX6 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - TextMetrics.spriteWidth(390, 0) / 2,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) / 2 - TextMetrics.spriteHeight(390, 0) / 2 - bodyLift - 6 + bounce + shakeY6, 390,
                                        4 - GameScreen.flashTimer << 4);
                            }
                            if (GameScreen.steerState == 1 || GameScreen.steerState == 2 || GameScreen.steerState == 0) {
                                if (dust != 0) {
                                    TextMetrics.spriteWidth(Navigation.footSprite, 0);
                                    TextMetrics.drawSprite(g, playerX + footShift - 0 - TextMetrics.spriteWidth(389, 0) / 2 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - rearSpread + shakeX6,
                                            TextMetrics.screenHeight - TextMetrics.spriteHeight(389, 0) + bounce - bodyLift - 6 + shakeY3 + shakeY6, 389, (GameScreen.frameCounter % 3 << 4) + 512);
                                }
                                TextMetrics.drawSprite(g, playerX + footShift - TextMetrics.spriteWidth(Navigation.footSprite, 0) / 2 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - rearSpread + shakeX3 + shakeX6,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.footSprite, 0) + bounce + sink - 6 + shakeY3 + shakeY6 - leftKick, Navigation.footSprite,
                                        GameScreen.steerState + (GameScreen.deathCount / 100 << 4));
                            }
                            if (GameScreen.steerState == 3 || GameScreen.steerState == 4 || GameScreen.steerState == 0) {
                                if (dust != 0) {
                                    TextMetrics.spriteWidth(Navigation.footSprite, 0);
                                    TextMetrics.drawSprite(g, playerX + footShift - 0 - TextMetrics.spriteWidth(389, 0) / 2 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 + rearSpread + shakeX6,
                                            TextMetrics.screenHeight - TextMetrics.spriteHeight(389, 0) + bounce - bodyLift - 6 + shakeY4 + shakeY6, 389, GameScreen.frameCounter % 3 << 4);
                                }
                                TextMetrics.drawSprite(g, playerX + footShift - TextMetrics.spriteWidth(Navigation.footSprite, 0) / 2 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 + rearSpread + shakeX4 + shakeX6,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.footSprite, 0) + bounce + sink - 6 + shakeY4 + shakeY6 - rightKick, Navigation.footSprite,
                                        GameScreen.steerState + (GameScreen.deathCount / 100 << 4));
                            }
                            // Each flash is drawn once at its rear foot, 6 pixels outwards and 9
                            // down, and cleared here. A flag therefore lasts one frame unless the
                            // kick code sets it again next frame.
                            if (GameScreen.flashLeft) {
                                TextMetrics.drawSprite(g, playerX + footShift - TextMetrics.spriteWidth(388, 0) / 2 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - rearSpread + shakeX3 + shakeX6 - 6,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(388, 0) + bounce + sink - 6 + shakeY3 + shakeY6 + 9, 388, GameScreen.frameCounter % 5 << 4);
                                GameScreen.flashLeft = false;
                            }
                            if (GameScreen.flashRight) {
                                TextMetrics.drawSprite(g, playerX + footShift - TextMetrics.spriteWidth(388, 0) / 2 + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 + rearSpread + shakeX4 + shakeX6 + 6,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(388, 0) + bounce + sink - 6 + shakeY4 + shakeY6 + 9, 388, GameScreen.frameCounter % 5 << 4);
                                GameScreen.flashRight = false;
                            }
                            int hookSprite;
                            if (GameScreen.showTool && (hookSprite = GameScreen.menuItems[GameScreen.selectedSlot][5]) == 135) {
                                // Line from the hand down to the hanging tool
                                int ropeLength = 12 + GameScreen.frameCounter % 3 * 6 / 2;
                                // The rope starts at 12 pixels and grows by 0, 3 or 6 with
                                // frameCounter % 3, so the hook bobs. sway stays 0 unless the hook
                                // is hanging at full length.
                                int sway = 0;
                                int ropeTop = TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - bodyLift - 6 + bounce + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1) + 1] * 6 / 4
                                        + anchorOffsets[Navigation.pose][20 + (GameScreen.steerState << 1) + 1] * 6 / 4 + shakeY6 + shakeY5 + 12;
                                int ropeBottom = TextMetrics.screenHeight - 6 - TextMetrics.spriteHeight(hookSprite, 0) + shakeY6 + shakeY5 + 12;
                                // Below a sum of 5 in columns 1 and 4, the rope is shortened so
                                // the hook rises. A sum of 0 pulls it up to ropeTop, and each
                                // further unit lowers it a fifth of the way. At 5 or more it hangs
                                // at full length and, while not paused, sways by -6, 0 or +6.
                                if (GameScreen.menuItems[GameScreen.selectedSlot][1] + GameScreen.menuItems[GameScreen.selectedSlot][4] < 5) {
                                    ropeLength += ropeTop - ropeBottom + (GameScreen.menuItems[GameScreen.selectedSlot][1] + GameScreen.menuItems[GameScreen.selectedSlot][4]) * (ropeBottom - ropeTop) / 5;
                                } else if (!HG.isPaused()) {
                                    sway = 0 + 6 * (-1 + Rng.next(3));
                                }
                                g.setColor(96, 64, 32);
                                g.drawLine(playerX + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1)] * 6 / 4
                                        + anchorOffsets[Navigation.pose][20 + (GameScreen.steerState << 1)] * 6 / 4 + shakeX6 + shakeX5 + 12, ropeTop,
                                        playerX + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1)] * 6 / 4
                                        + anchorOffsets[Navigation.pose][20 + (GameScreen.steerState << 1)] * 6 / 4 + shakeX6 + shakeX5 + sway + 12, ropeBottom + ropeLength);
                                TextMetrics.drawSprite(g,
                                        playerX + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1)] * 6 / 4
                                        + anchorOffsets[Navigation.pose][20 + (GameScreen.steerState << 1)] * 6 / 4 - TextMetrics.spriteWidth(hookSprite, 0) / 2 + shakeX6 + shakeX5 + sway,
                                        TextMetrics.screenHeight - 6 - TextMetrics.spriteHeight(hookSprite, 0) + shakeY6 + shakeY5 + ropeLength, hookSprite, 0);
                                TextMetrics.drawSprite(g,
                                        playerX + anchorOffsets[Navigation.pose][0 + (GameScreen.steerState << 1)] * 6 / 4
                                        + anchorOffsets[Navigation.pose][20 + (GameScreen.steerState << 1)] * 6 / 4 - TextMetrics.spriteWidth(hookSprite, 0) / 2 + shakeX6 + shakeX5 + sway,
                                        TextMetrics.screenHeight - 6 - TextMetrics.spriteHeight(389, 0) + shakeY6 + shakeY5 + ropeLength, 389, GameScreen.frameCounter % 3 << 4);
                            }
                            // The selection slot is first given -1 for all four values each frame.
                            // It is replaced with a real rectangle only when a side is chosen
                            // below.
                            Pointer.drawSlot(Panels.PANEL_SELECTION, -1, -1, -1, -1);
                            // The selection icon marks the rear foot chosen by gaugeSide, 1 for
                            // left and 2 for right. Any other side leaves selX at 0 and draws
                            // nothing.
                            if ((GameScreen.landed || GameScreen.recovering) && !GameScreen.hideSelection) {
                                // selX doubles as the chosen flag, so a foot position that works
                                // out to exactly 0 is treated the same as no side.
                                int selX = 0;
                                int selY = 0;
                                if (GameScreen.gaugeSide == 1) {
                                    selX = playerX + footShift + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - rearSpread + shakeX3 + shakeX6;
                                    selY = TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.footSprite, 0) + bounce + sink - 6 + shakeY3 + shakeY6;
                                }
                                if (GameScreen.gaugeSide == 2) {
                                    selX = playerX + footShift + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 + rearSpread + shakeX4 + shakeX6;
                                    selY = TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.footSprite, 0) + bounce + sink - 6 + shakeY4 + shakeY6;
                                }
                                if (selX != 0) {
                                    // The icon is shifted left by half the 391 width less a foot
                                    // width and raised 18 pixels, then drawn one 391 height above
                                    // that. The slot rectangle pads it by 12 pixels on every side.
                                    selX -= TextMetrics.spriteWidth(391, 0) / 2 - TextMetrics.spriteWidth(Navigation.footSprite, 0);
                                    selY -= 18;
                                    drawSelectionIcon(g, selX, selY - TextMetrics.spriteHeight(391, 0));
                                }
                                if (selX != 0) {
                                    Pointer.drawSlot(Panels.PANEL_SELECTION, selX - 12, selY - 12, TextMetrics.spriteWidth(391, 0) + 24, TextMetrics.spriteHeight(391, 0) + 24);
                                }
                            }
                            // The popup number rises by popupRise / 100 pixels above the head. The
                            // frame-2 sign of 343 goes left of it, shifted by half the width of 1
                            // + popupValue / 10 digits; 7 shifts it by half a digit and 25 by a
                            // digit and a half.
                            if (GameScreen.popupTimer > 0) {
                                TextMetrics.drawNumber(g, playerX + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 + TextMetrics.spriteWidth(343, 2) / 2,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - TextMetrics.spriteHeight(346, 0) - bodyLift - 2 + bounce - GameScreen.popupRise / 100, GameScreen.popupValue, 17, 342);
                                TextMetrics.drawSprite(g,
                                        playerX + TextMetrics.spriteWidth(Navigation.bodySprite, 0) / 2 - TextMetrics.spriteWidth(342, 2) * (1 + GameScreen.popupValue / 10) / 2 - TextMetrics.spriteWidth(343, 2) / 2,
                                        TextMetrics.screenHeight - TextMetrics.spriteHeight(Navigation.bodySprite, 0) - TextMetrics.spriteHeight(346, 0) - bodyLift - 2 + bounce - GameScreen.popupRise / 100, 343, 2);
                            }
                            // Index 0 is the last entity; after it, entityIndex is -1, which stops
                            // both the while loop and the outer check.
                            if (entityIndex > 0) {
                                entityIndex--;
                                nextEntityPos = TrackLayout.positionAt(TrackLayout.points[entityIndex]);
                                continue;
                            }
                            entityIndex = -1;
                            continue;
                        }
                        if (kind == 9) {
                            // Marker standing on the track
                            int markerScreenX = (GameScreen.ghostAcross - scrollPos) * rowWidth / depthScale + TextMetrics.screenWidth / 2;
                            int markerLift = (GameMode.floorAt(GameScreen.ghostPosition) - GameScreen.ghostHeight) / 16 * farScale / heightDiv;
                            // The shared distance percentage ((far - depth) * 90 / far + 10) is
                            // 100 at depth 0 and 10 at the far depth, where far is terrainY[rows -
                            // 1]. Example: far 400 and depth 200 give 55 percent.
                            int markerRise = ((terrainY[rows - 1] - depth) * 90 / terrainY[rows - 1] + 10) * markerLift / 100;
                            // The frame is 7 at depth 0, falling to 0 at the far end and clamped
                            // to 0..7; the sprite is 399 + frame. Example: far 400 and depth 150
                            // give 7 - 1200 / 400 = 4.
                            int markerFrame = 7 - (depth << 3) / terrainY[rows - 1];
                            if (markerFrame < 0) {
                                markerFrame = 0;
                            }
                            if (markerFrame > 7) {
                                markerFrame = 7;
                            }
                            g.setColor(0, 0, 0);
                            // A black base 2 pixels tall sits on the row line, centred on the
                            // marker. It is 40 pixels wide at depth 0 and shrinks to 0 at the far
                            // depth.
                            g.fillRect(markerScreenX - (20 - depth * 20 / terrainY[rows - 1]), horizonY + row - lift + shiftY - 1,
                                    40 - depth * 40 / terrainY[rows - 1], 2);
                            TextMetrics.drawSprite(g, markerScreenX - TextMetrics.spriteWidth(markerFrame + 399, 0) / 2, horizonY + row - lift + shiftY - TextMetrics.spriteHeight(markerFrame + 399, 0) + markerRise,
                                    markerFrame + 399, 0);
                            if (entityIndex > 0) {
                                entityIndex--;
                                nextEntityPos = TrackLayout.positionAt(TrackLayout.points[entityIndex]);
                                continue;
                            }
                            entityIndex = -1;
                            continue;
                        }
                        // Kinds 10 to 12 draw nothing and move on to the next entity.
                        if (kind >= 10 && kind <= 12) {
                            if (entityIndex > 0) {
                                entityIndex--;
                                nextEntityPos = TrackLayout.positionAt(TrackLayout.points[entityIndex]);
                                continue;
                            }
                            entityIndex = -1;
                            continue;
                        }
                        // Kinds 100 to 10999 index Entities.stats by kind - 100, with row 1 giving
                        // the world x and row 0 the type.
                        if (kind >= 100 && kind < 11000) {
                            int index = kind - 100;
                            entityX = Entities.stats[1][index];
                            short type = Entities.stats[0][index];
                            // Types 1, 11, 21 and 31 show at any depth, types 2, 12, 22 and 32 up
                            // to 75 percent of the far depth, and all others up to 50 percent.
                            // Example: with far 400, type 2 appears from depth 300 inwards and
                            // type 3 from 200.
                            if (type == 1 || type == 11 || type == 21 || type == 31
                                    || (type == 2 || type == 12 || type == 22 || type == 32) && depth <= terrainY[rows - 1] * 75 / 100
                                    || depth <= terrainY[rows - 1] * 50 / 100) {
                                // Bases are eight frames apart: types 1 to 3 give 38, 46, 54 and
                                // types 11 to 13 give 62, 70, 78. Types 21 to 23 and 31 to 33
                                // reuse those bases with flags 512. Any other type leaves sprite
                                // at -1, and nothing is drawn.
                                if (type >= 1 && type <= 3) {
                                    sprite = 38 + (type - 1 << 3);
                                    spriteFlags = 0;
                                    frames = 8;
                                }
                                if (type >= 11 && type <= 13) {
                                    sprite = 62 + (type - 11 << 3);
                                    spriteFlags = 0;
                                    frames = 8;
                                }
                                if (type >= 21 && type <= 23) {
                                    sprite = 38 + (type - 21 << 3);
                                    spriteFlags = 512;
                                    frames = 8;
                                }
                                if (type >= 31 && type <= 33) {
                                    sprite = 62 + (type - 31 << 3);
                                    spriteFlags = 512;
                                    frames = 8;
                                }
                            }
                        }
                        if (kind >= 11000 && kind < 14000) {
                            // Pole with a sign on top
                            int index = kind - 11000;
                            // Kinds 11000 to 13999 index Entities.items by kind - 11000, giving a
                            // world x and a type.
                            short itemX = Entities.items[1][index];
                            short itemType = Entities.items[0][index];
                            int baseHeight = 0;
                            int baseWidth = 0;
                            int topPercent = 0;
                            // Pole size comes from the theme's shape. Shape 0 is 135 tall and 24
                            // wide, with the sign raised another 25 percent; shape 1 is 135, 18
                            // and 10 percent. Other shapes leave all three at 0.
                            int shape = Themes.shapes[GameScreen.worldIndex / 3];
                            switch (shape) {
                                case 0:
                                    baseHeight = 135;
                                    baseWidth = 24;
                                    topPercent = 25;
                                    break;
                                case 1:
                                    baseHeight = 135;
                                    baseWidth = 18;
                                    topPercent = 10;
                                    break;
                                default:
                                    break;
                            }
                            // Types 101-102 and 111-112 share the base 102 + shape * 8 and differ
                            // only in the 512 flag.
                            if (itemType >= 101 && itemType <= 102) {
                                sprite = 102 + (shape << 3);
                                spriteFlags = 0;
                                frames = 8;
                            }
                            if (itemType >= 111 && itemType <= 112) {
                                sprite = 102 + (shape << 3);
                                spriteFlags = 512;
                                frames = 8;
                            }
                            // The pole is projected and drawn inside this branch, and sprite is
                            // reset to -1 afterwards so the generic draw below skips it.
                            entityX = (itemX - scrollPos) * rowWidth / depthScale + TextMetrics.screenWidth / 2;
                            int frame = frames - 1 - depth * frames / terrainY[rows - 1];
                            if (frame < 0) {
                                frame = 0;
                            }
                            if (frame > frames - 1) {
                                frame = frames - 1;
                            }
                            // Both sizes use the distance percentage. Example: at 55 percent,
                            // shape 0 gives a pole 74 tall and 13 wide.
                            int poleHeight = ((terrainY[rows - 1] - depth) * 90 / terrainY[rows - 1] + 10) * baseHeight / 100;
                            int poleWidth = ((terrainY[rows - 1] - depth) * 90 / terrainY[rows - 1] + 10) * baseWidth / 100;
                            g.setColor(stripeColors[GameScreen.worldIndex / 3 << 1]);
                            g.fillRect(entityX - poleWidth / 2, horizonY + row - lift + shiftY - poleHeight, poleWidth, poleHeight);
                            g.setColor(stripeColors[(GameScreen.worldIndex / 3 << 1) + 1]);
                            // The second colour is a stripe starting 3/8 of the width in, half the
                            // width wide and one pixel shorter than the pole. For width 13 it
                            // starts 4 pixels in and is 7 wide.
                            g.fillRect(entityX - poleWidth / 2 + poleWidth * 3 / 8, horizonY + row - lift + shiftY - poleHeight,
                                    poleWidth - (poleWidth << 2) / 8, poleHeight - 1);
                            // The sign is drawn at the pole's left edge, raised above the top by
                            // topPercent of the pole height. Its frame comes from depth, clamped
                            // to the sprite's frame range.
                            TextMetrics.drawSprite(g, entityX - poleWidth / 2, horizonY + row - lift + shiftY - poleHeight - poleHeight * topPercent / 100, sprite + frame, spriteFlags,
                                    3);
                            sprite = -1;
                        }
                        if (kind >= 14000 && kind < 16000) {
                            int index = kind - 14000;
                            entityX = Entities.effects[1][index];
                            short effectScale = Entities.effects[3][index];
                            // Kinds 14000 to 15999 index Entities.effects. Row 3 is a size that,
                            // scaled by the distance percentage, becomes groundOffset; the generic
                            // draw adds it to the y passed to Icons.drawSprite.
                            groundOffset = ((terrainY[rows - 1] - depth) * 90 / terrainY[rows - 1] + 10) * effectScale / 100;
                            short effectType = Entities.effects[0][index];
                            // Types 501 to 503 share sprite 38 and type 511 uses 86. Types 531,
                            // 551, 561, 571 and 581 use 94, 280, 288, 296 and 304 with an
                            // underline. Each of these has eight frames.
                            if (effectType >= 501 && effectType <= 503) {
                                sprite = 38;
                                spriteFlags = 0;
                                frames = 8;
                            }
                            if (effectType >= 511 && effectType <= 511) {
                                sprite = 86;
                                spriteFlags = 0;
                                frames = 8;
                            }
                            // Types 601 to 608 use a single frame from sprite 312 + (608 - type) /
                            // 2: 608 and 607 give 312, 606 and 605 give 313, and 601 gives 315.
                            if (effectType >= 601 && effectType <= 608) {
                                sprite = 312;
                                if (effectType <= 608) {
                                    sprite = 312 + (608 - effectType) / 2;
                                }
                                spriteFlags = 0;
                                frames = 1;
                            }
                            if (effectType >= 531 && effectType <= 531) {
                                sprite = 94;
                                spriteFlags = 0;
                                frames = 8;
                                underline = 1;
                            }
                            if (effectType >= 551 && effectType <= 551) {
                                sprite = 280;
                                spriteFlags = 0;
                                frames = 8;
                                underline = 1;
                            }
                            if (effectType >= 561 && effectType <= 561) {
                                sprite = 288;
                                spriteFlags = 0;
                                frames = 8;
                                underline = 1;
                            }
                            if (effectType >= 571 && effectType <= 571) {
                                sprite = 296;
                                spriteFlags = 0;
                                frames = 8;
                                underline = 1;
                            }
                            if (effectType >= 581 && effectType <= 581) {
                                sprite = 304;
                                spriteFlags = 0;
                                frames = 8;
                                underline = 1;
                            }
                        }
                        if (kind >= 16000 && kind < 21000) {
                            // Up to five segments, then a fence tiled out to the screen edge
                            int index = kind - 16000;
                            // Fence frames follow depth like the marker: 7 at depth 0, falling to
                            // 0 at the far end. Example: far 400 and depth 100 give 7 - 800 / 400
                            // = 5.
                            frames = 8;
                            int frame = 7 - (depth << 3) / terrainY[rows - 1];
                            if (frame < 0) {
                                frame = 0;
                            }
                            if (frame > 7) {
                                frame = 7;
                            }
                            int slot = 0;
                            int side = 0;
                            // Beyond three quarters of the far depth, only rows with an even depth
                            // draw fences, so distant segments are thinned out.
                            if (depth <= terrainY[rows - 1] * 75 / 100 || depth % 2 == 0) {
                                while (slot < 5) {
                                    // Segments are read from slots 0 to 4, and the first slot with
                                    // type 0 ends the scan by setting slot to 5. Types 301 to 306
                                    // are left-side pieces drawn with flags 512; types 351 to 356
                                    // are right-side pieces with flags 0. Their bases are eight
                                    // frames apart from 136.
                                    if (Entities.frames[slot][0][index] != 0) {
                                        short segX = Entities.frames[slot][1][index];
                                        short segType = Entities.frames[slot][0][index];
                                        if (segType >= 301 && segType <= 306) {
                                            sprite = 136 + (segType - 301 << 3);
                                            spriteFlags = 512;
                                            side = -1;
                                            // The alternate set, eight frames apart from 184, is
                                            // used when TextMetrics.isUnlocked accepts its id and
                                            // the low seven bits of the segment's fourth field lie
                                            // in 64 to 127.
                                            if (TextMetrics.isUnlocked(184 + (segType - 301 << 3)) && (Entities.frames[slot][3][index] & 0x7f) > 63) {
                                                sprite = 184 + (segType - 301 << 3);
                                            }
                                        }
                                        if (segType >= 351 && segType <= 356) {
                                            sprite = 136 + (segType - 351 << 3);
                                            spriteFlags = 0;
                                            side = 1;
                                            if (TextMetrics.isUnlocked(184 + (segType - 351 << 3)) && (Entities.frames[slot][3][index] & 0x7f) > 63) {
                                                sprite = 184 + (segType - 351 << 3);
                                            }
                                        }
                                        entityX = (segX - scrollPos) * rowWidth / depthScale + TextMetrics.screenWidth / 2;
                                        TextMetrics.drawSprite(g, entityX - TextMetrics.spriteWidth(sprite + frame, 0) / 2,
                                                horizonY + row - lift + groundOffset + shiftY - TextMetrics.spriteHeight(sprite + frame, 0), sprite + frame, spriteFlags);
                                        slot++;
                                        continue;
                                    }
                                    slot = 5;
                                }
                                // Only at frames 0 to 3, which means depth at least half the far
                                // depth, is a run of sprite 200 + frame tiled from the last
                                // segment outwards. A left-side piece tiles leftwards until x
                                // passes 0; otherwise tiles run to the right screen edge. The run
                                // starts inset from the segment edge by half of (width - width *
                                // frame / 8).
                                if (frame < 4) {
                                    int tileSprite = frame + 200;
                                    int anchorX = entityX;
                                    if (side == -1) {
                                        int tileX = (anchorX - TextMetrics.spriteWidth(sprite, frame) / 2)
                                                + (TextMetrics.spriteWidth(sprite, frame) - TextMetrics.spriteWidth(sprite, frame) * frame / 8) / 2;
                                        while (tileX > 0) {
                                            tileX -= TextMetrics.spriteWidth(tileSprite, 0);
                                            TextMetrics.drawSprite(g, tileX, horizonY + row - lift + groundOffset + shiftY - TextMetrics.spriteHeight(tileSprite, 0), tileSprite, spriteFlags);
                                        }
                                    } else {
                                        for (int tileX = (anchorX + TextMetrics.spriteWidth(sprite, frame) / 2)
                                                - (TextMetrics.spriteWidth(sprite, frame) - TextMetrics.spriteWidth(sprite, frame) * frame / 8) / 2; tileX < TextMetrics.screenWidth; tileX += TextMetrics.spriteWidth(tileSprite,
                                                0)) {
                                            TextMetrics.drawSprite(g, tileX, horizonY + row - lift + groundOffset + shiftY - TextMetrics.spriteHeight(tileSprite, 0), tileSprite, spriteFlags);
                                        }
                                    }
                                }
                            }
                            sprite = -1;
                        }
                        if (kind >= 21000 && kind < 25000) {
                            // Bar spanning from a start to an end position
                            int index = kind - 21000;
                            short startX = Entities.bars[index][1];
                            short endX = Entities.bars[index][2];
                            short barType = Entities.bars[index][0];
                            // Only type 401 chooses a sprite, 118 plus the usual depth frame.
                            // entityX and endScreenX are the projected start and end of the bar.
                            if (barType == 401) {
                                frames = 8;
                                int frame = 7 - (depth << 3) / terrainY[rows - 1];
                                if (frame < 0) {
                                    frame = 0;
                                }
                                if (frame > 7) {
                                    frame = 7;
                                }
                                sprite = frame + 118;
                                spriteFlags = 0;
                            }
                            entityX = (startX - scrollPos) * rowWidth / depthScale + TextMetrics.screenWidth / 2;
                            int endScreenX = (endX - scrollPos) * rowWidth / depthScale + TextMetrics.screenWidth / 2;
                            TextMetrics.drawSprite(g, entityX, horizonY + row - lift + groundOffset + shiftY - TextMetrics.spriteHeight(sprite, 0), sprite, 0);
                            // The middle is tiled one sprite width at a time, leaving room for the
                            // two end pieces. Tiles that fall before the midpoint of start and end
                            // use frame 1, and later ones use frame 3.
                            for (int offset = 0 + TextMetrics.spriteWidth(sprite, 0); offset < endScreenX - entityX - TextMetrics.spriteWidth(sprite, 0) * 3 / 2; offset += TextMetrics.spriteWidth(sprite, 0)) {
                                if (entityX + offset + TextMetrics.spriteHeight(sprite, 0) / 2 < (entityX + endScreenX) / 2) {
                                    TextMetrics.drawSprite(g, entityX + offset, horizonY + row - lift + groundOffset + shiftY - TextMetrics.spriteHeight(sprite, 0), sprite, 1);
                                } else {
                                    TextMetrics.drawSprite(g, entityX + offset, horizonY + row - lift + groundOffset + shiftY - TextMetrics.spriteHeight(sprite, 0), sprite, 3);
                                }
                            }
                            // The bar closes with frame 3 two widths before endScreenX and frame 4
                            // in the last width; the start piece drawn above is frame 0.
                            TextMetrics.drawSprite(g, endScreenX - (TextMetrics.spriteWidth(sprite, 0) << 1), horizonY + row - lift + groundOffset + shiftY - TextMetrics.spriteHeight(sprite, 0), sprite, 3);
                            TextMetrics.drawSprite(g, endScreenX - TextMetrics.spriteWidth(sprite, 0), horizonY + row - lift + groundOffset + shiftY - TextMetrics.spriteHeight(sprite, 0), sprite, 4);
                            sprite = -1;
                        }
                        if (sprite >= 0) {
                            // Stats and effect entities arrive here with a world x, which is
                            // projected now with the row factor. Icons.drawSprite places them on
                            // the row line plus groundOffset and returns the frame it chose, which
                            // sizes the underline.
                            int screenX = (entityX - scrollPos) * rowWidth / depthScale + TextMetrics.screenWidth / 2;
                            int frameUsed = Icons.drawSprite(g, screenX, horizonY + row - lift + groundOffset + shiftY, sprite, spriteFlags, frames, depth);
                            if (underline != 0) {
                                // The underline is 80 percent of that frame's width, scaled by the
                                // row factor. Like the character's shadow, it is drawn on the row
                                // line in two thirds of rowColor.
                                int lineW = TextMetrics.spriteWidth(sprite + frameUsed, 0) * 80 / 100 * rowWidth / depthScale;
                                g.setColor((red(rowColor) << 1) / 3, (green(rowColor) << 1) / 3, (blue(rowColor) << 1) / 3);
                                g.drawLine(screenX - lineW / 2, horizonY + row - lift + shiftY, screenX + lineW / 2,
                                        horizonY + row - lift + shiftY);
                            }
                        }
                        if (entityIndex > 0) {
                            entityIndex--;
                            nextEntityPos = TrackLayout.positionAt(TrackLayout.points[entityIndex]);
                            continue;
                        }
                        entityIndex = -1;
                    }
                }
            }
        }
    }

    // Colour helpers.

    // Weighted average of two RGB colours given as components.
    public static int mixColor(int r1, int g1, int b1, int w1, int r2, int g2, int b2, int w2) {
        // Each channel is (c1 * w1 + c2 * w2) / (w1 + w2), truncated, so w1 + w2 must not be 0.
        // Example: (255, 0, 0) at weight 1 with (0, 0, 255) at weight 3 gives (63, 0, 191). A
        // channel above 255 would carry into the next byte of the packed result, so inputs are
        // kept to 0..255.
        return ((r1 * w1 + r2 * w2) / (w1 + w2) << 16) + ((g1 * w1 + g2 * w2) / (w1 + w2) << 8)
                + (b1 * w1 + b2 * w2) / (w1 + w2);
    }

    // Below 127 fades the colour towards black, above 127 towards its
    // brightest shade with the same hue.
    public static int toAlphaColor(int r, int g, int b, int alpha) {
        int result = 0;
        // Below 127 the colour is mixed with black at weights alpha and 127 - alpha. Alpha 0 gives
        // black, and 96 keeps about three quarters of each channel.
        if (alpha < 127) {
            result = mixColor(r, g, b, alpha, 0, 0, 0, 127 - alpha);
        }

        if (alpha >= 127) {
            int brightR;
            int brightG;
            int brightB;
            // The bright shade scales the strictly largest channel to 255 and the others by the
            // same percentage, 25500 / (max + 1). Example: (200, 100, 50) gives a scale of 126 and
            // (255, 126, 63). When no channel is strictly largest, blue is taken as the maximum
            // and set to 255.
            if (r > g && r > b) {
                brightR = 255;
                int scale = 25500 / (r + 1);
                brightG = g * scale / 100;
                brightB = b * scale / 100;
            } else if (g > r && g > b) {
                brightG = 255;
                int scale = 25500 / (g + 1);
                brightR = r * scale / 100;
                brightB = b * scale / 100;
            } else {
                brightB = 255;
                int scale = 25500 / (b + 1);
                brightR = r * scale / 100;
                brightG = g * scale / 100;
            }

            // From 127 up, the weights are 255 - alpha for the colour and alpha - 127 for the
            // shade. Alpha 127 keeps the colour, and 255 gives the shade alone.
            result = mixColor(r, g, b, 255 - alpha, brightR, brightG, brightB, alpha - 127);
        }

        return result;
    }

    public static int red(int rgbColor) {
        // Bits 16 to 23 are masked and shifted down by dividing by 65536. The mask clears the sign
        // bit, so the result is 0 to 255 even for a negative int.
        return (rgbColor & 16711680) / 65536;
    }

    public static int green(int rgbColor) {
        return (rgbColor & '\uff00') / 256;
    }

    public static int blue(int rgbColor) {
        return rgbColor & 255;
    }

    // Row depths with a step that grows by 5 thousandths per row; returns the last depth.
    public static int buildTerrain(int startRow, int endRow, int rowCount) {
        // The table is replaced on every call and read by drawScene from its next frame. drawScene
        // indexes it up to GameScreen.viewHeight - 1, so rowCount must be at least that.
        terrainY = new short[rowCount];
        int depth = 0;
        int fraction = 0;
        int step = 200;

        for (int row = 0; row < rowCount; row++) {
            terrainY[row] = (short) depth;
            int sum = fraction + step;
            // Depth is accumulated in thousandths: whole units go to depth and the remainder
            // carries to the next row. With steps 200, 205, 210, 215 the first five rows stay at
            // 0; the sum reaches 1050 after row 4, so row 5 holds 1.
            depth += sum / 1000;
            fraction = sum % 1000;
            step += 5;
        }

        // The returned depth is one step beyond the last stored entry.
        return depth;
    }

    // Negative depths with a step that shrinks towards 100 thousandths per row.
    public static int buildWallHeights(int startRow, int endRow, int rowCount) {
        // Same carry scheme, but stored negated and starting from 1. Steps 166, 165, 164 and
        // onward sum to 1141 after row 6, so rows 0 to 6 hold -1 and row 7 holds -2. drawScene
        // reads index 0 for the last regular row and up to extraSamples - 1 after it, so rowCount
        // must be at least 1 and cover extraSamples.
        wallHeights = new short[rowCount];
        int depth = 1;
        int fraction = 0;
        int step = 166;

        for (int row = 0; row < rowCount; row++) {
            wallHeights[row] = (short) -depth;
            int sum = fraction + step;
            depth += sum / 1000;
            fraction = sum % 1000;
            // The step shrinks by one per row and stays at 100 from row 66 on, where depth then
            // grows by one unit every ten rows.
            if (--step < 100) {
                step = 100;
            }
        }

        return depth;
    }
}
