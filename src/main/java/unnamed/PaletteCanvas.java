/*
 * Lets the user choose a palette colour for each of the twelve keypad keys, switching between two
 * modes held in editing. Keypad mode draws a 4x3 keypad whose keys show their current colour as a
 * strip, and moves a key cursor. Palette mode draws the model's 8x4 palette and moves a swatch
 * cursor. FIRE, the edit command or a second tap on the selected cell flips the mode: entering
 * palette mode calls loadColor to put the swatch cursor on the key's stored colour index, and
 * leaving it calls applyColor to store the swatch index for that key.
 */
package unnamed;

import de.alnemex.counter.CountMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class PaletteCanvas
  extends Canvas
  implements CommandListener
{
  // true while a palette colour is being picked, false while a key is being chosen
  private boolean editing;
  private int rows = 8;
  private int cols = 4;
  private int selRow = 0;
  private int selCol = 0;
  private int keyRow = 0;
  private int keyCol = 0;
  // true when the last pointer press hit the cell that was already selected
  private boolean secondTap = false;
  private Command editCommand;
  /**
   * Holds the model's palette array by reference and is read row-major, so an 8x4 grid reads
   * entries 0 to 31.
   */
  private int[] colors;
  private CountMidlet midlet;
  private CounterModel model;
  /**
   * Inset in pixels on every side of a cell, so each cell is drawn 2*gap narrower and shorter than
   * its slot.
   */
  private int gap = 1;
  
  private final String[][] keyLabels = {
		  {"1","2","3"},
		  {"4","5","6"},
		  {"7","8","9"},
		  {"*","0","#"}};

  public PaletteCanvas(CountMidlet midlet, CounterModel model)
  {
	 this.editing = false;
    this.midlet = midlet;
    this.model = model;
    setTitle(Localizer.getText("Title_Color"));
    this.colors = model.palette;
    setCommandListener(this);
    this.editCommand = new Command(Localizer.getText("Menu_Select"), Command.ITEM, 1);
    addCommand(this.editCommand);
    addCommand(new Command(Localizer.getText("Menu_Back"), Command.BACK, 1));
  }

  private int colorAt(int row, int col)
  {
    // Row-major index; for example, row 2, column 3 gives 2*4+3 = 11.
    return this.colors[(row * this.cols + col)];
  }

  private int indexColor(int index)
  {
    return model.getColor(index);
  }
  
  public final void paint(Graphics g)
  {
    if(this.editing)
    {
    	paintPalette(g);
    }
    else
    {
      	paintKeypad(g);
    }
  }

  private void paintPalette(Graphics g)
  {
    int width = getWidth();
    int height = getHeight();
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, width, height);
    // Integer division leaves any remainder white at the right and bottom; for example, a width of
    // 130 over 4 columns gives 32-pixel cells and 2 spare pixels.
    int cellWidth = width / this.cols;
    int cellHeight = height / this.rows;
    for (int row = 0; row < this.rows; row++) {
      for (int col = 0; col < this.cols; col++)
      {
        g.setColor(colorAt(row, col));
        g.fillRect(col * cellWidth + gap, row * cellHeight + gap, cellWidth - 2 * gap,
            cellHeight - 2 * gap);
        // The selected swatch gets two black frames and an inner white one, so the marker shows
        // against both dark and light colours.
        if ((row == this.selRow) && (col == this.selCol))
        {
          g.setColor(0);
          g.drawRect(col * cellWidth, row * cellHeight, cellWidth - 1, cellHeight - 1);
          g.drawRect(col * cellWidth + 1, row * cellHeight + 1, cellWidth - 1 - 2,
              cellHeight - 1 - 2);
          g.setColor(0xFFFFFF);
          g.drawRect(col * cellWidth + 2, row * cellHeight + 2, cellWidth - 1 - 4,
              cellHeight - 1 - 4);
        }
      }
    }
  }

  // key index of each keypad cell: digits 1-9 are 0-8, '0' is 9, '*' is 10, '#' is 11
  private static int order[][]={{0,1,2},
		  {3,4,5},
		  {6,7,8},
		  {10,9,11}};
  
  private static int keyIndex(int r, int c){
	  return order[r][c];
  }
  
  private void paintKeypad(Graphics g)
  {
	  int width = getWidth();
	  int height = getHeight();
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, width, height);
    int keyWidth = width / 3;
    int keyHeight = height / 4;
	for(int r = 0;r<4;r++){
		for(int c = 0;c<3;c++){
		  int x = c*keyWidth;
		  int y = r*keyHeight;
		  g.setColor(0xeeeeee);
		  g.fillRect(x + gap, y + gap, keyWidth - 2 * gap, keyHeight - 2 * gap);
		  g.setColor(indexColor(keyIndex(r,c)));
		  // The bottom third of each key shows that key's colour, mapped through keyIndex; for
		  // example, the '0' cell at row 3, column 1 reads key 9.
		  g.fillRect(x + gap, y + 2 * keyHeight/3, keyWidth - 2 * gap, keyHeight/3);
		  if ((r == this.keyRow) && (c == this.keyCol))
		  {
			  g.setColor(0);
			  g.drawRect(c * keyWidth, r * keyHeight, keyWidth - 1, keyHeight - 1);
			  g.drawRect(c * keyWidth + 1, r * keyHeight + 1, keyWidth - 1 - 2,
			      keyHeight - 1 - 2);
		  }
		  g.setColor(0);
		  g.drawString(keyLabels[r][c], x + keyWidth / 2, y + keyHeight / 2,
		      Graphics.BASELINE | Graphics.HCENTER);
		}
	}
  }
  
  /**
   * Presses and repeats are ignored and actions happen on release, so holding a key moves the
   * cursor only once.
   */
  public final void keyPressed(int keyCode) {}

  public final void keyReleased(int keyCode)
  {
    if(editing){
    	handlePaletteKey(keyCode);
    }else{
    	handleKeypadKey(keyCode);
    }
  }
  
  // wraps a grid coordinate into 0..b-1
  private static int wrap(int a, int b){
      // Only -1 can occur below zero, because callers step by one; for example, wrap(-1,4) gives 3
      // and wrap(4,4) gives 0.
      if (a < 0) {
        return b - 1;
      }
      return a % b;
  }

  private void handleKeypadKey(int keyCode)
  {
    switch (getGameAction(keyCode))
    {
    case FIRE:
    	editing=true;
    	// loadColor runs before the repaint so that the palette opens with the key's current
    	// colour already framed.
    	loadColor();
    	repaint();
    	break;
    case UP: 
      keyRow = wrap(keyRow - 1, 4);
      repaint();
      return;
    case DOWN: 
      keyRow = wrap(keyRow + 1, 4);
      repaint();
      return;
    case LEFT: 
      keyCol = wrap(keyCol - 1, 3);
      repaint();
      return;
    case RIGHT: 
      keyCol = wrap(keyCol + 1, 3);
      repaint();
      return;
    }
  }
  
  private void handlePaletteKey(int keyCode)
  {
    switch (getGameAction(keyCode))
    {
    case FIRE: 
    	// Leaving palette mode stores the framed swatch for the key under the key cursor.
    	editing=false;
        applyColor();
    	repaint();
    	break;
    case UP: 
      selRow = wrap(selRow - 1, this.rows);
      repaint();
      return;
    case DOWN: 
      selRow = wrap(selRow + 1, this.rows);
      repaint();
      return;
    case LEFT: 
      selCol = wrap(selCol - 1, this.cols);
      repaint();
      return;
    case RIGHT: 
      selCol = wrap(selCol + 1, this.cols);
      repaint();
      return;
    }
  }

  public final void keyRepeated(int keyCode){}

  private int keypadRowAt(int y)
  {
    // Scales a pixel to a grid row; for example, y=150 on a 200-pixel height gives 150*4/200 = 3.
    return y * 4 / getHeight();
  }

  private int keypadColAt(int x)
  {
    return x * 3 / getWidth();
  }

  private int paletteRowAt(int y)
  {
    return y * this.rows / getHeight();
  }

  private int paletteColAt(int x)
  {
    return x * this.cols / getWidth();
  }

  /**
   * Moves the cursor of the current mode to the cell under the pointer, and repaints only when the
   * cell actually changes.
   */
  public final void pointerDragged(int x, int y)
  {
    if (editing)
    {
      int col = paletteColAt(x);
      int row = paletteRowAt(y);
      if ((row != this.selRow) || (col != this.selCol))
      {
        this.selCol = col;
        this.selRow = row;
        repaint();
      }
    }
    else
    {
      int col = keypadColAt(x);
      int row = keypadRowAt(y);
      if ((row != this.keyRow) || (col != this.keyCol))
      {
        this.keyCol = col;
        this.keyRow = row;
        repaint();
      }
    }
  }

  public final void pointerPressed(int x, int y)
  {
	    if (editing)
	    {
	      // Compared before the selection moves, so the first tap on a cell only selects it and
	      // pointerReleased acts only on a second tap.
	      this.secondTap = (paletteColAt(x) == this.selCol)
	          && (paletteRowAt(y) == this.selRow);
	      this.selCol = paletteColAt(x);
	      this.selRow = paletteRowAt(y);
	      repaint();
	    }
	    else
	    {
	      this.secondTap = (keypadColAt(x) == this.keyCol)
	          && (keypadRowAt(y) == this.keyRow);
	      this.keyCol = keypadColAt(x);
	      this.keyRow = keypadRowAt(y);
	      repaint();
	    }  
  }

  public final void pointerReleased(int x, int y)
  {
    if (this.editing)
    {
      int col = paletteColAt(x);
      int row = paletteRowAt(y);
      // A second tap on the already selected swatch confirms it; a tap elsewhere only moves the
      // cursor.
      if ((row == this.selRow) && (col == this.selCol) && this.secondTap)
      {
        applyColor();
        this.editing = false;
      }
      else
      {
        this.selCol = col;
        this.selRow = row;
      }
      repaint();
    }
    else
    {
      int col = keypadColAt(x);
      int row = keypadRowAt(y);
      // Tapping the already selected key opens the palette at that key's colour.
      if ((row == this.keyRow) && (col == this.keyCol) && this.secondTap)
      {
    	  editing=true;
    	  loadColor();
      }
      else
      {
      	  // A tap on another key only moves the key cursor without opening the palette.
      	  this.keyCol = keypadColAt(x);
      	  this.keyRow = keypadRowAt(y);
      }
      repaint();
    }
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    // Back returns to the settings menu.
    if (command.getCommandType() == Command.BACK)
    {
      // Returns without calling applyColor, so a swatch that is only being browsed is not stored.
      this.midlet.actionRequested(CountMidlet.ACTION_SHOW_PAREMETERDISPLAY);
      return;
    }
    if (command == this.editCommand)
    {
      // Toggles the mode the same way FIRE does.
      if (this.editing)
      {
        this.editing = false;
        applyColor();
      }
      else
      {
        this.editing = true;
          loadColor();
      }
      repaint();
    }
  }

  private void applyColor()
  {
    // For example, swatch row 2, column 1 gives index 9, which is stored for the key under the
    // cursor; the '*' cell at row 3, column 0 is key 10.
    int colorIndex = this.selRow * this.cols + this.selCol;
    int key = keyIndex(keyRow, keyCol);
    model.setColorIndex(colorIndex, key);
  }

  private void loadColor(){
	  int key = keyIndex(keyRow, keyCol);
	    int colorIndex = model.getColorIndex(key);
	    // Inverse of applyColor: a stored index of 9 gives row 9/4 = 2 and column 9%4 = 1.
	    this.selRow = (colorIndex / this.cols);
	    this.selCol = (colorIndex % this.cols);
  }
}
