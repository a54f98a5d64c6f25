/*
 * Shows the ten counter names as a numbered implicit list. Selecting an entry stores its index in
 * model.nameIndex and asks the midlet to open the key-assignment box for it, while Back returns to
 * the parameter display. refreshItem rebuilds only the selected row from the model, so it must run
 * while the edited entry is still selected.
 */
package unnamed;

import de.alnemex.counter.CountMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ItemListMenu
  extends List
  implements CommandListener
{
	public CountMidlet midlet;
	public CounterModel model;
	public Command backCommand, editCommand;

  public ItemListMenu(CountMidlet midlet, CounterModel model)
  {
    super(Localizer.getText("Title_KeyLabels"), List.IMPLICIT);
    this.midlet=midlet;
    this.model = model;
    this.backCommand = new Command(Localizer.getText("Menu_Back"), Command.BACK, 1);
    this.editCommand = new Command(Localizer.getText("Menu_Edit"), Command.SCREEN, 1);
    setSelectCommand(this.editCommand);
    addCommand(this.backCommand);
    setCommandListener(this);
    fillItems();
  }

  private void fillItems()
  {
    // There are always exactly ten rows, and the label is one-based: index 0 is shown as "1. "
    // followed by model.getName(0).
    for (int i = 0; i < 10; i++) {
      append(Integer.toString(i + 1) + ". " + model.getName(i), null);
    }
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == this.editCommand) {
      commitSelection();
      return;
    }
    if (command.getCommandType() == Command.BACK) {
    	midlet.actionRequested(CountMidlet.ACTION_SHOW_PAREMETERDISPLAY);
    }
  }

  private void commitSelection()
  {
    int i = getSelectedIndex();
    model.nameIndex = i;
    midlet.showAssignKeyBox(i);
  }

  public final void refreshItem()
  {
    int i = getSelectedIndex();
    set(i, Integer.toString(i + 1) + ". " + model.getName(i), null);
  }
}
