package unnamed;

import de.alnemex.counter.CountMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class that represents a menu screen that consists of a list of
 * items selectable by either clicking them with a pointer device or scrolling
 * and selecting with an action button.
 */
public final class ListMenuCanvas
extends Canvas
implements CommandListener
{
	//
	// Configuration fields, to be set by the application.
	//

	/** Item labels, public. */
	public String[] items;

	/** Command identifiers (of the same length as the items array). */
	public int[] itemIds;

	private int scrollOffset = 0;

	/** Messaging object */
	public CountMidlet midlet;

	/** Message command that starts the item, public. */
	public Command selectCommand;

	private int baseline = 8;

	/** Horizontal margin. */
	public int marginX = 10;

	/** Horizontal space left to the text, public. */
	public int iconGap = 10;            // (currently same size as marginX)

	/** Vertical text offset within an item, public. */
	public int textY = 1;

	private int viewHeight = 128;

	/** Vertical icon offset within an item, public. */
	public int iconOffsetY = 1;         // (currently same size as textY)

	/** Icon height, public. */
	public int iconHeight = 0;            // (set when icons are loaded)

	/** Clear space at the top of list, public. */
	public int topPad = 10;             // (set to half the font height)

	/** Vertical separation width, public. */
	public int rowHeight = 20;            // (set to 1.5 font heights)

	/** Height of selection rectangle, public. */
	public int selectionHeight;         // (set to 1.3 font heights)

	/** Vertical inset of selection rectangle, public. */
	public int highlightInset;          // (autoset selection 1/5)

	/** Height of the program font, public. */
	public int fontHeight;

	/** Border width (top, left). */
	public int borderWidth = 1;

	/** Index of the selected item, public. */
	public int selected = 0;

	//
	// Configuration fields with defaults.
	// Resource files should define messages for menu and commands.
	//

	/** Background color, public. */
	public int backgroundColor = 0xffffff;

	/** Text color, public. */
	public int textColor = 0x000000;

	/** Selected text color, public. */
	public int selectedTextColor = 0xffffff;

	/** Item color, public. */
	public int itemColor = 0xdddddd;

	/** Selected item color, public. */
	public int selectionColor = 0x005ecf;

	/** Selection rectangle bar color, public. */
	public int selectionBarColor = 0x5ba6ff;

	public int pressedColor = 0x000044;

	/** Set when the select key has activated an item, public. */
	public boolean pressing = false;

	private Image[] icons;

	/** Set when the last pointer press hit the row that was already selected. */
	private boolean secondTap = false;

	//
	// Constructors.
	//

	/**
	 * Construct list menu, set form title and create commands.
	 * Menu content strings need to be passed later.
	 * @param midlet Program that uses the menu.
	 * @param offersExit If set, the menu offers Exit, else Back.
	 */
	public ListMenuCanvas(final CountMidlet midlet, final boolean offersExit) {
		this.midlet = midlet;

		// Set the screen label.
		setTitle("Uz Protsent");

		// Calculate sizes that need evaluation (font metrics).
		recalcMetrics();

		//
		// Set up command handling.
		//
		// This Display can process commads.
		setCommandListener(this);

		// Commands that are always displayed.
		selectCommand =
			new Command(Localizer.getText("Menu_Select"), Command.ITEM, 1);
		addCommand(selectCommand);
		if (offersExit) {
			addCommand(new Command(Localizer.getText("Menu_Exit"), Command.EXIT, 1));
		} else {
			addCommand(new Command(Localizer.getText("Menu_Back"), Command.BACK, 1));
		}
	}

	public void setIcons(String[] imageNames) {
		this.icons = new Image[imageNames.length];

		// Load menu icons.
		for (int i = 0; i < imageNames.length; ++i) {
			try {
				// An icon that fails to load is left null, and drawItem skips it.
				icons[i] = Image.createImage(imageNames[i]);
				iconHeight = icons[i].getHeight();
			} catch (IOException ex) {
				icons[i] = null;
				ex.printStackTrace();
			}
		}

		// Icon is too small, so fix position.
		if (iconHeight < baseline)
			iconOffsetY = textY + (baseline) - iconHeight;
	}

	/**
	 * Calculate sizes that need font metrics for their evaluation.
	 */
	private void recalcMetrics() {
		Font font = Font.getDefaultFont();

		fontHeight = font.getHeight();
		baseline = font.getBaselinePosition();

		// Selection rectangle is 1.3 font heights, its inset bar 1/5 of that.
		selectionHeight = fontHeight * 13/10;
		highlightInset = selectionHeight/5;

		//
		// Evaluated sizes.
		//

		textY = fontHeight * 2/10;
		iconOffsetY = textY;

		rowHeight = fontHeight * 15/10;
		marginX = fontHeight/2;
		iconGap = marginX;
		topPad = fontHeight/2;
	}

	/**
	 * Draw the whole menu.
	 */
	public void paint(Graphics g) {
		// Height is read again on every paint, because scrollToItem needs the current value after
		// a rotation.
		viewHeight = getHeight(); // changes on rotation

		// Reset the background.
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), viewHeight);

		for (int i = 0; i < items.length; ++i) {
			drawItem(g, i);
		}
	}

	/**
	 * Handler for pressing a key (which is the start of item or arrow pressing).
	 * (MIDP 2.0 call-back.)
	 * @see #keyReleased
	 */
	public void keyPressed(int keyCode) {
		int ga = getGameAction(keyCode);
		if (ga == FIRE) {
			pressing = true;
			repaint();
		}
	}

	// Handler for releasing a key (which completes pushing an item).
	public void keyReleased(int keyCode) {
		int ga = getGameAction(keyCode);
		switch (ga) {
			case UP :
				moveSelection(-1);
				repaint();
				break;
			case DOWN :
				moveSelection(1);
				repaint();
				break;
			case FIRE :
				pressing = false;
				activateSelected();
				break;
			default :
				break;
		}
	}

	public void keyRepeated(int keyCode) {
	}

	public void pointerDragged(int x, int y) {
	}

	/**
	 * Get index of the item that pointer hit.
	 *
	 * If pointer is left of the menu margin or below the last item,
	 * the id is -1.
	 *
	 * @param x pointer x coordinate
	 * @param y pointer y coordinate
	 * @return item id
	 */
	private int indexAt(int x, int y) {
		int index = -1;

		if (x < marginX) {
			// click is outside menu
			return index;
		}

		// The offset is zero or negative and drawItem adds it, so subtracting it turns the screen y
		// into a list position before the row is found.
		y -= scrollOffset;
		y -= topPad;

		index = y / rowHeight;

		// Clicks above the first row can give a negative index. Every caller only accepts 0 or
		// more.
		if (items != null && items.length <= index) {
			return -1;
		}

		return index;
	}

	// Event handler that takes cares of clicks into the Canvas, on
	// Handsets that have a pointer device. (MIDP 2.0)
	public void pointerPressed(int x, int y) {
		int index = indexAt(x, y);
		if (index == -1)
			return;

		secondTap = (index == selected);
		selected = index;
		repaint();
	}

	// Event handler that takes cares of clicks into the Canvas on Handsets
	// that have a pointer device. (MIDP 2.0)
	public void pointerReleased(int x, int y) {
		int index = indexAt(x, y);
		if (0 <= index) {
			// A first tap only selects a row, and a second tap on the same row opens it.
			if (index == selected && secondTap) {
				activateSelected();
			} else {
				selected = index;
				repaint();
			}
		}
	}

	// Event handler for application commands.
	public void commandAction(Command command, Displayable d) {
		if (command.getCommandType() == Command.EXIT) {
			// The user wants to end the application.
			midlet.exitApp();
		}

		if (command.getCommandType() == Command.BACK) {
			// Go back to parent menu.
			midlet.resumeMenu();
		}

		if (command == selectCommand) {
			activateSelected();
		}
	}

	/**
	 * Draw item with label and highlight state if necessary.
	 * Sizes are set up in recalcMetrics.
	 */
	private void drawItem(Graphics g, int i) {
		int x = marginX;
		int w = getWidth() - (2 * marginX);
		int y = topPad + i * rowHeight + scrollOffset;

		// Fill in selection rect.
		if (selected == i) {
			g.setColor(pressedColor);
			g.fillRect(x + borderWidth, y + borderWidth, w, selectionHeight);

			// When pressed, the dark rectangle grows by borderWidth on every side, which draws a
			// frame around the item.
			if (pressing) {
				g.fillRect(x - borderWidth, y - borderWidth, w + 2 * borderWidth,
						selectionHeight + 2 * borderWidth);
			}

			g.setColor(selectionColor);
			g.fillRect(x, y, w, selectionHeight);

			// Bar inside the selection rectangle.
			g.setColor(selectionBarColor);
			g.fillRect(x, y + highlightInset, w, highlightInset);

			// Set text color
			g.setColor(selectedTextColor);
		} else {
			g.setColor(itemColor);
			g.fillRect(x, y, w, selectionHeight);

			// Set text color
			g.setColor(textColor);
		}

		int iconWidth = 0;
		// Draw icon, if present.
		if (icons != null && icons[i] != null) {
			g.drawImage(icons[i], x + iconGap, y + iconOffsetY, Graphics.LEFT
					| Graphics.TOP);
			iconWidth = icons[i].getWidth() + iconGap;
		}

		// Draw text.
		g.drawString(items[i], x + iconGap + iconWidth, y + textY,
				Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Adjust scroll to make view of the item.
	 *
	 */
	private void scrollToItem(int i) {
		// -scrollOffset: coordinate of top of screen World-relative

		int y = topPad + i * rowHeight;

		int h = y + selectionHeight + 2 * borderWidth;

		// If the bottom of the item is below the view, scroll so that its bottom lines up with the
		// bottom of the view.
		if (viewHeight - scrollOffset < h) {
			int d = viewHeight - h;
			scrollOffset = d;
			return;
		}

		// If the item is above the view, scroll so it sits topPad below the top; for i 0 the
		// offset becomes 0.
		if (y < -scrollOffset) {
			scrollOffset = -(y - topPad);
			return;
		}
	}

	/**
	 * Keyboard select change handler.
	 * Change index of selected item, adjust scroll.
	 *
	 * @param step Number of items to move the selection by.
	 */
	private void moveSelection(int step) {
		// The selection is clamped to the item range and does not wrap around at either end.
		selected += step;

		if (selected < 0) {
			selected = 0;
		} else if (items.length <= selected) {
			selected = items.length - 1;
		}

		scrollToItem(selected);
	}

	/**
	 * request putting a form on display and release user selection.
	 * Called by: pointerReleased, keyReleased and commandAction.
	 */
	private void activateSelected() {
		// selected is never negative in the shown code, and itemIds has to be at least as long as
		// items.
		if (0 <= selected)
			midlet.actionRequested(itemIds[selected]);
	}

}
