package unnamed;

import de.alnemex.counter.CountMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Colour editor with two modes: a 4x3 keypad for picking a key, and a rows x cols palette for
 * picking that key's colour. FIRE or a second tap on the same cell switches modes.
 */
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
  private int[] colors;
  private CountMidlet midlet;
  private CounterModel model;
  private int gap = 1;
  
  private final String[][] keyLabels = {
		  {"1","2","3"},
		  {"4","5","6"},
		  {"7","8","9"},
		  {"*","0","#"}};

  public PaletteCanvas(CountMidlet paramCountMidlet, CounterModel paramCounterModel)
  {
	 this.editing = false;
    this.midlet = paramCountMidlet;
    this.model = paramCounterModel;
    setTitle(Localizer.getText("Title_Color"));
    // Shares the model's palette array, so colorAt reads the model's current entries; it must hold
    // at least rows*cols values (32 here).
    this.colors = paramCounterModel.palette;
    setCommandListener(this);
    this.editCommand = new Command(Localizer.getText("Menu_Select"), 8, 1);
    addCommand(this.editCommand);
    addCommand(new Command(Localizer.getText("Menu_Back"), 2, 1));
  }

  private int colorAt(int paramInt1, int paramInt2)
  {
    // Row-major index, e.g. row 2, col 1 with 4 cols gives 9.
    return this.colors[(paramInt1 * this.cols + paramInt2)];
  }

  private int indexColor(int index)
  {
    return model.getColor(index);
  }
  
  public final void paint(Graphics paramGraphics)
  {
    if(this.editing)
    {
    	paintPalette(paramGraphics);
    }
    else
    {
      	paintKeypad(paramGraphics);
    }
  }

  private void paintPalette(Graphics paramGraphics)
  {
    int i = getWidth();
    int j = getHeight();
    paramGraphics.setColor(16777215);
    paramGraphics.fillRect(0, 0, i, j);
    // Integer cell sizes, so any remainder of width or height is left as an unused strip on the
    // right or bottom.
    int k = i / this.cols;
    int m = j / this.rows;
    for (int n = 0; n < this.rows; n++) {
      for (int i1 = 0; i1 < this.cols; i1++)
      {
        paramGraphics.setColor(colorAt(n, i1));
        // Swatch is inset by gap on every side so neighbouring cells show a white border between
        // them.
        paramGraphics.fillRect(i1 * k+ gap, n * m + gap, k - 2 * gap, m - 2 * gap);
        if ((n == this.selRow) && (i1 == this.selCol))
        {
          paramGraphics.setColor(0);
          // Two black frames and an inner white one keep the selection visible on both dark and
          // light swatches.
          paramGraphics.drawRect(i1 * k, n * m, k - 1, m - 1);
          paramGraphics.drawRect(i1 * k + 1, n * m + 1, k - 1 - 2, m - 1 - 2);
          paramGraphics.setColor(16777215);
          paramGraphics.drawRect(i1 * k + 2, n * m + 2, k - 1 - 4, m - 1 - 4);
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
  
  private void paintKeypad(Graphics paramGraphics)
  {
	  int i = getWidth();
	  int j = getHeight();
    paramGraphics.setColor(16777215);
    paramGraphics.fillRect(0, 0, i, j);
    int k = i / 3;
    int m = j / 4;
	for(int r = 0;r<4;r++){
		for(int c = 0;c<3;c++){
		  int x = c*k;
		  int y = r*m;
		  paramGraphics.setColor(0xeeeeee);
		  paramGraphics.fillRect(x + gap, y + gap, k - 2 * gap, m - 2 * gap);
		  paramGraphics.setColor(indexColor(keyIndex(r,c)));
		  // Bottom third of each key shows the colour currently assigned to that key index.
		  paramGraphics.fillRect(x + gap, y + 2 * m/3, k - 2 * gap, m/3);
		  if ((r == this.keyRow) && (c == this.keyCol))
		  {
			  paramGraphics.setColor(0);
			  paramGraphics.drawRect(c * k, r * m, k - 1, m - 1);
			  paramGraphics.drawRect(c * k + 1, r * m + 1, k - 1 - 2, m - 1 - 2);
		  }
		  paramGraphics.setColor(0);
		  paramGraphics.drawString(keyLabels[r][c], x + k / 2, y + m / 2, Graphics.BASELINE | Graphics.HCENTER);
		}
	}
  }
  
  /**
   * Actions run on release rather than press.
   */
  public final void keyPressed(int paramInt) {}

  public final void keyReleased(int paramInt)
  {
    if(editing){
    	handlePaletteKey(paramInt);
    }else{
    	handleKeypadKey(paramInt);
    }
  }
  
  // wraps a grid coordinate into 0..b-1
  private static int wrap(int a, int b){
      // Only handles steps of one: -1 becomes b-1 and b becomes 0, e.g. wrap(4, 4) is 0.
      if (a < 0) {
        return b - 1;
      }
      return a % b;
  }

  private void handleKeypadKey(int paramInt)
  {
    // Game actions 8 is FIRE, 1 UP, 6 DOWN, 2 LEFT, 5 RIGHT.
    switch (getGameAction(paramInt))
    {
    case 8:
    	editing=true;
    	// The palette cursor starts on the colour the chosen key already uses.
    	loadColor();
    	repaint();
    	break;
    case 1: 
      keyRow = wrap(keyRow - 1, 4);
      repaint();
      return;
    case 6: 
      keyRow = wrap(keyRow + 1, 4);
      repaint();
      return;
    case 2: 
      keyCol = wrap(keyCol - 1, 3);
      repaint();
      return;
    case 5: 
      keyCol = wrap(keyCol + 1, 3);
      repaint();
      return;
    }
  }
  
  private void handlePaletteKey(int paramInt)
  {
    switch (getGameAction(paramInt))
    {
    case 8: 
    	// The cursor cell is stored for the chosen key before returning to the keypad.
    	editing=false;
        applyColor();
    	repaint();
    	break;
    case 1: 
      selRow = wrap(selRow - 1, this.rows);
      repaint();
      return;
    case 6: 
      selRow = wrap(selRow + 1, this.rows);
      repaint();
      return;
    case 2: 
      selCol = wrap(selCol - 1, this.cols);
      repaint();
      return;
    case 5: 
      selCol = wrap(selCol + 1, this.cols);
      repaint();
      return;
    }
  }

  public final void keyRepeated(int paramInt){}

  private int keypadRowAt(int y)
  {
    // Maps a pointer y to a row 0..3; a point at or past the bottom edge gives 4, which is out of
    // range for the keypad arrays.
    return y * 4 / getHeight();
  }

  private int keypadColAt(int x)
  {
    return x * 3 / getWidth();
  }

  private int paletteRowAt(int paramInt)
  {
    return paramInt * this.rows / getHeight();
  }

  private int paletteColAt(int paramInt)
  {
    return paramInt * this.cols / getWidth();
  }

  public final void pointerDragged(int paramInt1, int paramInt2)
  {
    if (editing)
    {
      int m = paletteColAt(paramInt1);
      int n = paletteRowAt(paramInt2);
      if ((n != this.selRow) || (m != this.selCol))
      {
        this.selCol = m;
        this.selRow = n;
        repaint();
      }
    }
    else
    {
      int m = keypadColAt(paramInt1);
      int n = keypadRowAt(paramInt2);
      if ((n != this.keyRow) || (m != this.keyCol))
      {
        this.keyCol = m;
        this.keyRow = n;
        repaint();
      }
    }
  }

  public final void pointerPressed(int paramInt1, int paramInt2)
  {
	    if (editing)
	    {
	      this.secondTap = (paletteColAt(paramInt1) == this.selCol)
	          && (paletteRowAt(paramInt2) == this.selRow);
	      this.selCol = paletteColAt(paramInt1);
	      this.selRow = paletteRowAt(paramInt2);
	      repaint();
	    }
	    else
	    {
	      this.secondTap = (keypadColAt(paramInt1) == this.keyCol)
	          && (keypadRowAt(paramInt2) == this.keyRow);
	      this.keyCol = keypadColAt(paramInt1);
	      this.keyRow = keypadRowAt(paramInt2);
	      repaint();
	    }  
  }

  public final void pointerReleased(int paramInt1, int paramInt2)
  {
    if (this.editing)
    {
      int m = paletteColAt(paramInt1);
      int n = paletteRowAt(paramInt2);
      // A second tap on the already selected swatch confirms it; a tap elsewhere only moves the
      // cursor.
      if ((n == this.selRow) && (m == this.selCol) && this.secondTap)
      {
        applyColor();
        this.editing = false;
      }
      else
      {
        this.selCol = m;
        this.selRow = n;
      }
      repaint();
    }
    else
    {
      int m = keypadColAt(paramInt1);
      int n = keypadRowAt(paramInt2);
      // Tapping the already selected key opens the palette at that key's colour.
      if ((n == this.keyRow) && (m == this.keyCol) && this.secondTap)
      {
    	  editing=true;
    	  loadColor();
      }
      else
      {
      	  this.keyCol = keypadColAt(paramInt1);
      	  this.keyRow = keypadRowAt(paramInt2);
      }
      repaint();
    }
  }

  public final void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    // Command type 2 is BACK; the midlet decides where to go.
    if (paramCommand.getCommandType() == 2)
    {
      this.midlet.actionRequested(2);
      return;
    }
    if (paramCommand == this.editCommand)
    {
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

  private int applyColor()
  {
    // Palette index, the inverse of loadColor's row and column split.
    int i = this.selRow * this.cols + this.selCol;
    int j = keyIndex(keyRow, keyCol);
    model.setColorIndex(i, j);
    // Return value is ignored by every caller.
    return 0;
  }

  private void loadColor(){
	  int q = keyIndex(keyRow, keyCol);
	    int c = model.getColorIndex(q);
	    // Splits a palette index back into a cell, e.g. 9 with 4 cols gives row 2, col 1.
	    this.selRow = (c / this.cols);
	    this.selCol = (c % this.cols);
  }
}
