package unnamed;

import de.alnemex.counter.CountMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CounterCanvas
extends Canvas
implements CommandListener
{

	// Messaging objects.
	private CountMidlet midlet;

	private CounterModel model;

	// Canvas size.
	private int width;
	private int height;

	// Drawing values.

	// Horizontal coordinate of left side of the bars.
	private int barX = 1;

	// Height of a line.
	private int rowHeight = 18;

	// Length of a scroll.
	private int scrollStep = 10;

	// Vertical offset of the bar line below the text of a row.
	private int baseline = 0;


	// limit exceeded
	private boolean overLimit = false;

	// Commands.

	private Command resetCommand;

	// Row labels.
	private String[] labels =
		{ "1:", "2:", "3:", "4:", "5:", "6:", "7:", "8:", "9:", "0:", };

	// Text coordinates.
	private int labelX = 2;
	private int valueX = 40;
	private int percentX = 120;

	private int textColor = 0x000000;
	private int highlightTextColor = 0xffffff;
	private int backgroundColor = 0xeeeeee;
	private int overLimitBackgroundColor = 0xFFBB66; // background for alert
	private int pieEdgeColor = 0x666666;
	private int separatorColor = 0xffffff;

	private int selectedIndex = -1; /* positive 0-9 values correspond to pressed key */
	private int selectedColor = 0x000000; /* color to use for the selected item */
	private int scrollY;

	private boolean pieMode = false;

	private boolean remapKeys = true;

	private Command pieCommand;
	private Command barCommand;

	private Command okCommand;
	private Command cancelCommand;

	private StringBuffer percentBuffer;

	public CounterCanvas(CountMidlet midlet, CounterModel model) {
		this.midlet = midlet;
		this.model = model;

		setTitle(Localizer.getText("Title_Counting"));
		width = getWidth();
		height = getHeight();
		scrollY = 0;

		// Calculate sizes that need evaluation (font metrics).
		recalcMetrics();

		// This Display can process commads.
		setCommandListener(this);

		// Commands that are always displayed.
		addCommand(new Command(Localizer.getText("Menu_Back"), Command.BACK, 1));
		pieCommand = new Command(Localizer.getText("Menu_Pie"), Command.SCREEN, 2);
		addCommand(pieCommand);
		barCommand = new Command(Localizer.getText("Menu_BarChart"), Command.SCREEN, 2);

		resetCommand = new Command(Localizer.getText("Menu_Reset"), Command.SCREEN, 4);

		addCommand(resetCommand);
	}

	/**
	 * If size changed due to rotation or other event, refresh screen.
	 * @param w new width
	 * @param h new height
	 */
	public final void sizeChanged(int w, int h) {
		// Metrics are only recomputed when the size really differs from the stored one, because
		// the font values depend on width.
		if (w != width || h != height) {
			width = getWidth();
			height = getHeight();
			recalcMetrics();
		}
	}

	/**
	 * Calculate sizes that need font metrics for their evaluation.
	 */
	private void recalcMetrics() {
		Font font = Font.getDefaultFont();

		// baselinePosition is the y-offset between top of the font and the baseline.
		// We need an additional offset so that the baseline doesn't include
		// descenders (the line hanging below the baseline of letters such as 'p').
		baseline = font.getBaselinePosition() + 1;

		// +2 to leave space for the 2 pixel high separator line.
		rowHeight = font.getHeight() + 2;

		// Values that depend on the rowHeight setting.

		int charWidth = font.charWidth('m');
		// Margins follow the font: with an 18 pixel font, rowHeight is 20 and labelX is 5, while
		// percentX sits 5 pixels in from the right edge.
		labelX = rowHeight / 4;
		// The value column starts two widths of 'm' after the label, which leaves room for labels
		// such as "1:".
		valueX = labelX + 2 * charWidth;
		percentX = width - rowHeight / 4;
	}

	/**
	 * Draw the bar counters and their name and percent texts.
	 */
	private void drawBars(Graphics g, int items) {
		int y = scrollY;

		// draw counter.description:
		g.setColor(textColor);
		g.drawString(model.description, valueX, y, Graphics.LEFT | Graphics.TOP);

		// The total is read once per paint and is reused as the divisor for every bar.
		int d = model.getTotal();

		for (int i = 0; i < items; ++i) {
			int n = model.getCount(i);
			int colorCurrent = model.getColor(i);

			// Row 0 holds the description, so counter i is drawn one row lower; scrollY is zero or
			// negative and shifts everything up.
			y = (i + 1) * rowHeight + scrollY;

			if (selectedIndex == i)
				g.setColor(selectedColor);
			else
				g.setColor(colorCurrent);

			// Drawn bar (=select rectangle, actually)
			g.fillRoundRect(barX, y, valueX - 2 - barX, rowHeight - 2, 4, 4);

			// separator line
			g.setColor(separatorColor);
			g.fillRect(0, y, width, 2);

			{
				if (d > 0) {
					g.setColor(colorCurrent);
					// Bar length scales the count to the width right of valueX; with width 240,
					// valueX 40, n 3 and total 12 it is 3*200/12 = 50 pixels. Only entered when
					// the total is positive, so the division never sees zero.
					int value = n * (getWidth() - valueX) / d;
					g.fillRect(valueX, y + baseline, value, 2);

					// Lower 'shadow' line
					g.setColor(0x000000);
					g.fillRect(valueX, y + baseline + 2, value, 1);
				}

				g.setColor(textColor);

				drawOutlinedText(g, labels[i], labelX, y, Graphics.LEFT | Graphics.TOP);

				// draw label:
				drawOutlinedText(g, model.getName(i), valueX, y, Graphics.LEFT | Graphics.TOP);

				// draw counter value:
				drawOutlinedText(g, Integer.toString(n), percentX, y, Graphics.RIGHT
						| Graphics.TOP);

			}

		}

		// draw the sum

		y = (items + 1) * rowHeight + scrollY;

		g.setColor(separatorColor);
		g.fillRect(0, y, width, 2);

		g.setColor(textColor);
		drawOutlinedText(g, Localizer.getText("Label_Sum"), valueX, y,
				Graphics.LEFT | Graphics.TOP);
		drawOutlinedText(g, Integer.toString(model.getTotal()), percentX, y,
				Graphics.RIGHT | Graphics.TOP);

	}

	/**
	 * Remap QWERTY keyboard letter keys to the standard dial pad.
	 *
	 *    1 2 3       W E R
	 *    4 5 6  <--  S D F
	 *    7 8 9       Y X C
	 *
	 * Key code 137 gives 0; Q and backspace give #.
	 * @param keyCode key code as received
	 * @return dial pad key code, or the key code unchanged
	 */
	private static int mapKey(int keyCode) {
		// Pairs of {received code, dial pad code}; the first match wins, and any code not listed
		// comes back unchanged.
		final int[][] mapping =
			{
					{ 'w', '1' }, { 'e', '2' }, { 'r', '3' },
					{ 's', '4' }, { 'd', '5' }, { 'f', '6' },
					{ 'y', '7' }, { 'x', '8' }, { 'c', '9' },
					{ 137, '0' }, { 'q', '#' }, { 8, '#' }
			};

		for (int m = 0; m < mapping.length; ++m)
			if (keyCode == mapping[m][0])
				return mapping[m][1];

		return keyCode;
	}

	public final void keyPressed(int keyCode) {
		boolean needUpdate = false;

		if (remapKeys)
			keyCode = mapKey(keyCode);

		// Key press only marks the row as selected; the count itself is taken on key release, so a
		// held key shows the highlight before counting.
		switch (keyCode) {
			case KEY_NUM0:
				selectedIndex = 9;
				needUpdate = true;
				break;

			case KEY_NUM1:
				selectedIndex = 0;
				needUpdate = true;
				break;

			case KEY_NUM2:
				selectedIndex = 1;
				needUpdate = true;
				break;

			case KEY_NUM3:
				selectedIndex = 2;
				needUpdate = true;
				break;

			case KEY_NUM4:
				selectedIndex = 3;
				needUpdate = true;
				break;

			case KEY_NUM5:
				selectedIndex = 4;
				needUpdate = true;
				break;

			case KEY_NUM6:
				selectedIndex = 5;
				needUpdate = true;
				break;

			case KEY_NUM7:
				selectedIndex = 6;
				needUpdate = true;
				break;

			case KEY_NUM8:
				selectedIndex = 7;
				needUpdate = true;
				break;

			case KEY_NUM9:
				selectedIndex = 8;
				needUpdate = true;
				break;

			// With no break, the default branch runs next, so pound leaves selectedIndex at -1 and
			// still asks for a repaint.
			case KEY_POUND:
				// falls through: the selection ends up cleared
				selectedIndex = 0;
				needUpdate = true;

			default:
				selectedIndex = -1;
		}

		if (needUpdate)
			repaint();
	}

	// Register counting + 1.
	private void recordCount(int index) {
		model.increment(index);

		// Get a signalling decision from the model.
		overLimit = model.isSignalDue();
		if (overLimit)
			midlet.vibrate();
	}

	public final void keyReleased(int keyCode) {
		boolean ok = false;
		boolean needUpdate = false;
		// Releasing any key clears the highlight that keyPressed set.
		selectedIndex = -1;

		if (remapKeys)
			keyCode = mapKey(keyCode);

		switch (keyCode) {
			case KEY_NUM0:
				recordCount(9);
				needUpdate = true;
				break;

			case KEY_NUM1:
				recordCount(0);
				needUpdate = true;
				break;

			case KEY_NUM2:
				recordCount(1);
				needUpdate = true;
				break;

			case KEY_NUM3:
				recordCount(2);
				needUpdate = true;
				break;

			case KEY_NUM4:
				recordCount(3);
				needUpdate = true;
				break;

			case KEY_NUM5:
				recordCount(4);
				needUpdate = true;
				break;

			case KEY_NUM6:
				recordCount(5);
				needUpdate = true;
				break;

			case KEY_NUM7:
				recordCount(6);
				needUpdate = true;
				break;

			case KEY_NUM8:
				recordCount(7);
				needUpdate = true;
				break;

			case KEY_NUM9:
				recordCount(8);
				needUpdate = true;
				break;

			case KEY_POUND:
				// Undo the last count, then fall through to the scroll check.
				model.undo();
				needUpdate = true;

			default:
				// Other keys may scroll.
				ok = true;
		}

		// Only pound and unmapped keys reach here, so digit keys never scroll.
		if (ok) {
			int action = getGameAction(keyCode);

			if (action == UP) {
				scrollY += scrollStep;
				// Scrolling up stops at 0, so the top row never moves below the top edge;
				// scrolling down has no lower bound.
				if (scrollY > 0)
					scrollY = 0;
				needUpdate = true;
			} else if (action == DOWN) {
				scrollY -= scrollStep;
				needUpdate = true;
			}
		}

		if (needUpdate) {
			repaint();
		}
	}

	/**
	 * Get index of the bar the pointer hit.
	 *
	 * If the pointer does not hit a bar, the index is -1.
	 *
	 * @param y pointer y coordinate
	 * @return index
	 */
	private int rowAt(int y) {
		int index = -1;
		if (pieMode) {
			// In pie mode counter i starts at row i.
			index = (y - scrollY) / rowHeight;
		} else {
			// In bar mode row 0 holds the description, so one row is taken off before dividing.
			y -= rowHeight;
			index = (y - scrollY) / rowHeight;
		}

		// Integer division rounds toward zero, so a y above row 0 is dropped before the index is
		// checked.
		if ((0 <= y - scrollY) && (0 <= index) && (index < 10))
			return index;
		return -1;
	}

	/**
	 * Event handler that takes cares of clicks into the Canvas, on
	 * Handsets that have a pointer device. (MIDP 2.0)
	 */
	public final void pointerPressed(int x, int y) {
		int index = rowAt(y);
		if ((0 <= index) && (index <= 9)) {
			selectedIndex = index;
			repaint();
		}
	}

	/**
	 * Event handler that takes cares of clicks into the Canvas, on
	 * Handsets that have a pointer device. (MIDP 2.0)
	 */
	public final void pointerReleased(int x, int y) {
		int index = rowAt(y);
		if ((0 <= index) && (index <= 9)) {
			// The cursor hit a bar.
			recordCount(index);
			repaint();
		}
	}

	/**
	 * The light copy one pixel down and right keeps the text readable over coloured bars.
	 */
	private void drawOutlinedText(Graphics g, String s, int x, int y, int anchor) {
		g.setColor(highlightTextColor);
		g.drawString(s, x + 1, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(s, x, y, anchor);
	}

	private void drawRowLines(Graphics g, int items) {
		// draw row lines
		for (int i = 0; i < items; ++i) {
			// white line above
			int y = i * rowHeight + scrollY;
			g.setColor(separatorColor);
			g.fillRect(0, y, width, 2);
		}
	}

	/**
	 * Format (1000th) 500 as percent: '50.0%'.
	 */
	private String formatPercent(int dpercent) {
		// A single buffer is reused on each call to save allocations, so the returned String has
		// to be taken before the next call.
		if (percentBuffer == null)
			percentBuffer = new StringBuffer(8);
		else
			percentBuffer.delete(0, percentBuffer.length());
		// The argument is in tenths of a percent, so 1000 is 100.0%; with 505 this gives p 50 and
		// dp 5, shown as "50.5%".
		int p = dpercent / 10;
		int dp = dpercent % 10;
		percentBuffer.append(p);
		percentBuffer.append('.');
		percentBuffer.append(dp);
		percentBuffer.append('%');
		return percentBuffer.toString();
	}

	private void drawPie(Graphics g) {
		int w = (width - valueX);
		int h = height;

		int r;
		if (w > h)
			r = h / 2;
		else
			r = w / 2;

		// Radius is 7/8 of half the smaller free side, which leaves a margin for the 2 pixel edge
		// ring.
		r = r * 7 / 8;

		// The centre is moved right by half of valueX, so the pie sits inside the area to the
		// right of the label column.
		int cx = width / 2 + valueX / 2;
		int cy = height / 2;

		drawRowLines(g, 11);

		// edge circle behind the pie
		int d = model.getTotal();

		if (d > 0) {
			g.setColor(pieEdgeColor);
			g.fillArc(cx - r - 2, cy - r - 2, 2 * r + 4, 2 * r + 4, 0, 360);

			final int startAngle = 0;

			int angle = startAngle;
			for (int i = 0; i < 10; ++i) {
				int n = model.getCount(i);
				// Integer degrees round down, so the slices can add up to less than 360 and part
				// of the edge circle stays visible.
				int a = n * 360 / d;

				if (a > 0) {
					g.setColor(model.getColor(i));
					g.fillArc(cx - r, cy - r, 2 * r, 2 * r, angle, a);
					angle += a;
				}
			}
		}

		// highlight, and draw text

		for (int i = 0; i < 10; ++i) {
			int n = model.getCount(i);
			int y = i * rowHeight + scrollY + 2;

			if (n > 0) {
				if (selectedIndex == i)
					g.setColor(selectedColor);
				else
					g.setColor(model.getColor(i));

				// Drawn bar (=select rectangle, actually)
				g.fillRect(barX, y, valueX - 2 - barX, rowHeight - 2);

			}

			drawOutlinedText(g, labels[i], labelX, y, Graphics.LEFT | Graphics.TOP);

			// draw label:
			drawOutlinedText(g, model.getName(i), valueX, y, Graphics.LEFT | Graphics.TOP);

			// draw percentage:
			if (d > 0)
				drawOutlinedText(g, formatPercent(n * 1000 / d), percentX, y, Graphics.RIGHT
						| Graphics.TOP);

		}
	}

	private void togglePieBar() {
		// Only one of the two toggle commands is on the screen at a time.
		pieMode = !pieMode;
		{
			if (pieMode) {
				removeCommand(pieCommand);
				addCommand(barCommand);
			} else {
				removeCommand(barCommand);
				addCommand(pieCommand);
			}
		}
	}

	public final void paint(Graphics g) {
		int items = 10;

		// Reset the background.
		if (overLimit) {
			// Limiting warning is due.
			g.setColor(overLimitBackgroundColor);
		} else
			g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);

		if (pieMode) {
			drawPie(g);
		} else {
			drawBars(g, items);
		}
	}

	private void showResetAlert() {
		Alert resetAlert =
			new Alert(Localizer.getText("Title_Reset"), Localizer.getText("Ask_Reset"),
					null, AlertType.WARNING);
		resetAlert.setTimeout(Alert.FOREVER);

		// New commands are built on each call and the fields point at the latest ones, which
		// commandAction compares by identity.
		okCommand = new Command(Localizer.getText("Menu_OK"), Command.OK, 1);
		resetAlert.addCommand(okCommand);
		cancelCommand =
			new Command(Localizer.getText("Menu_Cancel"), Command.CANCEL, 1);
		resetAlert.addCommand(cancelCommand);

		resetAlert.setCommandListener(this);
		midlet.showScreen(resetAlert);
	}

	/**
	 * Event handler for application commands.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.BACK) {
			// Go back to menu.
			midlet.backToMenu();
		} else if (c == resetCommand) {
			showResetAlert();
		} else if (c == okCommand || c == Alert.DISMISS_COMMAND) {
			// Counter has been reset.
			model.reset();
			repaint();
			midlet.showScreen(this);
		} else if (c == cancelCommand) {
			// Counter has not been reset.
			midlet.showScreen(this);
		} else if (c == pieCommand || c == barCommand) {
			togglePieBar();
			repaint();
		}
	}
}
