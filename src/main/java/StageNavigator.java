/**
 * Keeps the static state of a stage-selection grid with three columns per row, plus a separate
 * menu index and a highlight value. restoreState seeds the selection for the current
 * GameMode.variant(): variants 2 and 3 reuse the values saved at the last commit, and variant 1
 * rebuilds them from SlotData and Progress. drawIndicators clamps the indices and redraws the
 * panel text. commitSelection either rejects a locked row or menu entry with a message, or stores
 * the choice and starts a scroll. tickFade moves fadeTimer between 0 and 1000 while a message is
 * shown or fading out.
 */
public final class StageNavigator
{
	public static boolean active = false;
	public static int sceneIndex = 0;
	public static boolean showingMessage, fadingOut, pendingExit;
	/**
	 * fadeTimer runs towards 1000 while showingMessage is set and back towards 0 while fadingOut
	 * is set, both through tickFade.
	 */
	public static int fadeTimer, selectedRow = 0, selectedColumn = 0, menuIndex = 0, highlight = 1, extraCounter, pendingCode;
	public static int keyCooldown;
	/**
	 * A value of -1 means nothing has been committed for that variant yet; only commitSelection
	 * writes these, for variants 2 and 3.
	 */
	private static int savedRow3 = -1, savedHighlight3 = -1, savedColumn3 = -1, savedMenuIndex2 = -1, savedRow2 = -1, savedHighlight2 = -1, savedColumn2 = -1;

	public static void restoreState()
	{
		// The select that left this stage was released elsewhere, so its latch starts clear.
		active = false;
		if (GameMode.variant() == 2)
		{
			// With no saved row, menuIndex follows row 0; otherwise the saved menu index is
			// restored alongside the row.
			if (savedRow2 == -1)
			{
				selectedRow = 0;
				selectedColumn = 0;
				highlight = 1;
				menuIndex = selectedRow;
			}
			else
			{
				selectedRow = savedRow2;
				selectedColumn = savedColumn2;
				highlight = savedHighlight2;
				menuIndex = savedMenuIndex2;
			}
		}
		if (GameMode.variant() == 1)
		{
			selectedRow = SlotData.row;
			selectedColumn = 0;
			// pick the first column of the row whose value is still below the threshold
			for (int slot = 0; slot < 3; slot++)
			{
				// The Progress index uses the same row * 3 + column layout as worldIndex, so row
				// 2, slot 1 reads entry 7. If no slot is below the threshold, the column stays 0.
				if (Progress.getValue(slot + selectedRow * 3, 1) < Thresholds.limits[0])
				{
					selectedColumn = slot;
					// Forcing slot to 3 ends the loop, so the earliest matching column wins.
					slot = 3;
				}
			}
			highlight = selectedColumn + 1;
			menuIndex = selectedRow;
		}
		if (GameMode.variant() == 3)
		{
			if (savedRow3 == -1)
			{
				selectedRow = 0;
				selectedColumn = 0;
				highlight = 1;
			}
			else
			{
				selectedRow = savedRow3;
				selectedColumn = savedColumn3;
				highlight = savedHighlight3;
			}
			menuIndex = selectedRow;
		}
		if (selectedRow < 0)
		{
			selectedRow = 0;
		}
		if (selectedRow > 7)
		{
			selectedRow = 6;
		}
		Hud.setWidthMode(0, 2);
		Hud.setHeightMode(0, 2);
		Hud.setOffsetX(0, 0);
		Hud.setOffsetY(0, 0);
		Hud.setCursor(0, -1);
		Hud.setScroll(0, 0);
		Sound.playMusic(9);
	}

	public static void drawIndicators(boolean force)
	{
		// inRange drops to 0 when any index had to be clamped, and then the panels are redrawn
		// only when force is true.
		int inRange = 1;
		if (menuIndex < 0)
		{
			inRange = 0;
			menuIndex = 0;
		}
		if (selectedRow < 0)
		{
			inRange = 0;
			selectedRow = 0;
		}
		if (menuIndex > 6)
		{
			inRange = 0;
			menuIndex = 6;
		}
		if (selectedRow > 6)
		{
			inRange = 0;
			selectedRow = 6;
		}
		if (inRange != 0 || force)
		{
			// After clamping, the text ids fall within 36..42 for the row and 98..104 for the menu
			// index.
			drawTextLine(GameScreen.rightPanel, Strings.text(36 + selectedRow), 0, 0, 16776960);
			drawTextLine(GameScreen.centerPanel, Strings.text(98 + menuIndex), 0, 0, 16776960);
			Hud.showStage(menuIndex);
		}
	}

	/**
	 * A negative argument leaves its field unchanged, so setSelection(-1, 2, -1) changes only the
	 * column.
	 */
	public static void setSelection(int row, int column, int highlightValue)
	{
		if (row >= 0)
		{
			selectedRow = row;
		}
		if (column >= 0)
		{
			selectedColumn = column;
		}
		if (highlightValue >= 0)
		{
			highlight = highlightValue;
		}
	}

	public static void commitSelection()
	{
		int rowBlocked = 0;
		int characterBlocked = 0;
		if (GameMode.variant() != 1)
		{
			// Variant 2 blocks at or above the limit, but variant 3 blocks only above it, so with
			// a limit of 3 row 3 is locked in variant 2 and open in variant 3. Variant 1 is never
			// blocked.
			if (selectedRow >= GameScreen.unlockedLimit && GameMode.variant() == 2 || selectedRow > GameScreen.unlockedLimit && GameMode.variant() == 3)
			{
				rowBlocked = 1;
			}
			if (menuIndex >= GameScreen.unlockedLimit && GameMode.variant() == 2 || menuIndex > GameScreen.unlockedLimit && GameMode.variant() == 3)
			{
				characterBlocked = 1;
			}
		}
		// The row check wins over the character check, so only one message is shown. Returning
		// here leaves the selection and the saved fields unchanged.
		if (rowBlocked != 0)
		{
			drawScrollingText(GameScreen.playerSprite, Strings.text(65685), -1, true);
			pendingExit = true;
			showingMessage = true;
			Sound.playEffect(27);
			return;
		}
		if (characterBlocked != 0)
		{
			drawScrollingText(GameScreen.playerSprite, Strings.text(65706), -1, true);
			pendingExit = true;
			showingMessage = true;
			Sound.playEffect(27);
			return;
		}
		GameScreen.characterIndex = menuIndex;
		if (GameMode.variant() == 3)
		{
			savedRow3 = selectedRow;
			savedColumn3 = selectedColumn;
			savedHighlight3 = highlight;
			// For row 2, column 1 this gives world 7.
			GameScreen.worldIndex = selectedRow * 3 + selectedColumn;
			Navigation.loadStage(GameScreen.worldIndex);
			HG.beginScroll(0, 8193);
		}
		if (GameMode.variant() != 3)
		{
			GameScreen.worldIndex = selectedRow * 3 + selectedColumn;
			if (GameMode.variant() == 1)
			{
				// The row is stored so that restoreState in variant 1 reopens on the same row.
				SlotData.stage = 1;
				SlotData.event = GameScreen.worldIndex;
				SlotData.difficulty = 1;
				SlotData.row = selectedRow;
				SlotData.confirm();
			}
			if (GameMode.variant() == 2)
			{
				savedRow2 = selectedRow;
				savedColumn2 = selectedColumn;
				savedHighlight2 = highlight;
				savedMenuIndex2 = menuIndex;
			}
			HG.beginScroll(0, 8194);
		}
	}

	public static void drawTextLine(Canvas2 canvas, String text, int lineIndex, int color, int outlineColor)
	{
		int[] attrs = new int[7];
		attrs[0] = 20;
		// Index 1 holds the measured width and index 2 the line height; the two colour arguments
		// go into indices 5 and 6.
		attrs[1] = TextMetrics.stringWidth(text, TextMetrics.font(0));
		attrs[2] = TextMetrics.lineHeight(0);
		attrs[3] = 0;
		attrs[4] = 0;
		attrs[5] = color;
		attrs[6] = outlineColor;
		// The canvas shrinks to one line height but keeps its width and layout.
		canvas.setSize(canvas.width, TextMetrics.lineHeight(0), canvas.layout);
		canvas.setScroll(0, 0);
		canvas.marginLeft = 8;
		canvas.marginTop = 0;
		canvas.setIndent(10, 0);
		canvas.addText(text, attrs);
		canvas.visibleHeight = TextMetrics.lineHeight(0);
	}

	public static void drawScrollingText(Canvas2 canvas, String text, int spriteId, boolean clear)
	{
		int[] attrs = new int[7];
		int[] rowData = new int[6];
		attrs[0] = 20;
		attrs[1] = TextMetrics.stringWidth(text, TextMetrics.font(3)) + 48;
		attrs[2] = GameScreen.rowHeight;
		attrs[3] = 3;
		attrs[4] = 0;
		attrs[5] = 16777215;
		attrs[6] = 8421631;
		rowData[5] = 0;
		rowData[3] = 0;
		if (clear)
		{
			// Without clear, the new items are appended below the existing content.
			canvas.setSize(canvas.width, GameScreen.rowHeight, canvas.layout);
		}
		// Empty text adds no text item. A sprite id below 0 adds no image row.
		if (text.length() > 0)
		{
			canvas.addText(text, attrs);
		}
		if (spriteId >= 0)
		{
			int imageHeight = TextMetrics.spriteHeight(spriteId, 0);
			int imageWidth = TextMetrics.spriteWidth(spriteId, 0);
			// items and itemData grow in parallel. rowData is filled after it is added, which
			// works because the Vector stores the array reference.
			canvas.items.addElement(new Integer(spriteId));
			canvas.itemData.addElement(rowData);
			rowData[1] = imageWidth;
			rowData[2] = imageHeight;
			canvas.maxItemWidth = Math.max(canvas.maxItemWidth, imageWidth);
			canvas.contentHeight += imageHeight;
		}
		int contentHeight = canvas.contentHeight;
		int halfLimit = TextMetrics.screenHeight / 2;
		// overflow beyond the base height, capped at half the screen
		GameScreen.messageOverflow = 0;
		// With a row height of 40, content of 300 and a screen height of 320, the overflow is 260.
		// That exceeds 160, so it is capped at 160 and visibleHeight becomes 200.
		if (contentHeight > GameScreen.rowHeight && ((GameScreen.messageOverflow = contentHeight - GameScreen.rowHeight) > halfLimit))
		{
			GameScreen.messageOverflow = halfLimit;
		}
		canvas.visibleHeight = GameScreen.messageOverflow + GameScreen.rowHeight;
		canvas.setScroll(0, 0);
	}

	public static void tickFade()
	{
		if (showingMessage)
		{
			// eased step towards 1000, never smaller than 5
			int step;
			// The step is the remaining distance scaled by rangeTable[2]/rangeTable[3]. The floor
			// of 5 guarantees the timer reaches 1000, and it may overshoot it.
			if ((step = (1000 - fadeTimer) * HudRenderer.rangeTable[2] / HudRenderer.rangeTable[3]) <= 5)
			{
				step = 5;
			}
			if ((fadeTimer += step) >= 1000)
			{
				showingMessage = false;
			}
		}
		if (fadingOut)
		{
			int step;
			// This uses the same distance from 1000, so fading out starts at the minimum step of 5
			// and speeds up as the timer falls. The timer may end below 0.
			if ((step = (1000 - fadeTimer) * HudRenderer.rangeTable[2] / HudRenderer.rangeTable[3]) <= 5)
			{
				step = 5;
			}
			if ((fadeTimer -= step) <= 0)
			{
				fadingOut = false;
				pendingExit = false;
			}
		}
	}
}
