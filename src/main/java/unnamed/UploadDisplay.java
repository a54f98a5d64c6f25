/*
 * Shows the progress and the outcome of an upload. The constructor builds a form with a
 * continuously running indefinite gauge and a cancel command, and showForm displays it. The
 * success and error methods replace the form with alerts that lead back to returnScreen.
 * returnScreen must be set before any of them is shown, because Display.setCurrent with an alert
 * rejects a null next screen.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class UploadDisplay implements CommandListener {
  private Display display;
  private Alert successAlert;
  private Alert errorAlert;

  private Form uploadForm;
  private Command cancelCommand;

  public Displayable returnScreen;

  public UploadDisplay(Display d) {
    display = d;
    buildForm();
  }

  private void buildForm() {
    uploadForm = new Form(Localizer.getText("Title_Uploading"));
    Gauge spin = new Gauge(Localizer.getText("Label_Uploadprogress"), false, Gauge.INDEFINITE,
        Gauge.CONTINUOUS_RUNNING);
    uploadForm.append(spin);

    cancelCommand = new Command(Localizer.getText("Menu_Cancel"), Command.CANCEL, 1);
    uploadForm.addCommand(cancelCommand);
    uploadForm.setCommandListener(this);
  }

  public final void showSuccess() {
    // The success alert is built once and reused, while error alerts are rebuilt because their
    // text varies.
    if (successAlert == null) {
      successAlert = new Alert("Info", Localizer.getText("Label_Uploadsuccess"), null, AlertType.INFO);
    }
    display.setCurrent(successAlert, returnScreen);
  }

  public final void showError() {
    errorAlert = new Alert("Error", Localizer.getText("Label_Uploaderror"), null, AlertType.ERROR);
    display.setCurrent(errorAlert, returnScreen);
  }

  public final void showErrorCode(int code) {
    // errorAlert is built again for each failure, so it shows this failure's code.
    String s = Localizer.getText("Label_Uploaderror") + "\nErrorcode: " + code;

    // Code 404 yields the error text, "Errorcode: 404" and the Error_Please line; code 1000 for a
    // missing URL yields only the first two lines.
    if (code == 404) {
      s += "\n" + Localizer.getText("Error_Please");
    }

    errorAlert = new Alert("Error", s, null, AlertType.ERROR);
    display.setCurrent(errorAlert, returnScreen);
  }

  public final void showException(Exception e) {
    String s = Localizer.getText("Label_Uploaderror") + "\nException: " + e.toString();

    errorAlert = new Alert("Error", s, null, AlertType.ERROR);
    display.setCurrent(errorAlert, returnScreen);
  }

  public final void commandAction(Command command, Displayable displayable) {
    // Cancel here only switches the display back to returnScreen.
    if (command == cancelCommand) {
      display.setCurrent(returnScreen);
    }
  }

  public final void showForm() {
    display.setCurrent(uploadForm);
  }
}
