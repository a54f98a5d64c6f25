/*
 * Runs the counting app on a MIDP device: the first startApp call shows a splash screen, and the
 * end of the splash (timer or key) calls startScreenDone, which builds the start menu; later
 * resumes go straight to that menu. Menu canvases pass the action id of a chosen item to
 * actionRequested, which switches the Display to the counter, settings, text-entry, color, help,
 * about or upload screen. The text boxes and the upload form send their commands to commandAction,
 * which writes the entered value into the shared CounterModel and moves on. The model is created
 * lazily with the start menu and saved on pause and destroy.
 */
package de.alnemex.counter;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.CounterCanvas;
import unnamed.CounterModel;
import unnamed.HttpUploader;
import unnamed.ItemListMenu;
import unnamed.ListMenuCanvas;
import unnamed.Localizer;
import unnamed.PaletteCanvas;
import unnamed.ResourceText;
import unnamed.SplashCanvas;
import unnamed.TextScreens;
import unnamed.UploadDisplay;

public class CountMidlet extends MIDlet implements CommandListener {


  /**
   * Shown verbatim in the About alert; unlike the other texts it does not go through Localizer.
   */
  private static String aboutText = "Ushbu dasturni versiyasi\n1.1\nDastur tarjimoni: \nExampleUser\nYuklamalar sayti:\ndownloads.example";

  private Display display;
  private CounterModel counter;

  private Command backCommand;
  private Command okCommand;
  private Command startUploadCommand;
  private Command cancelCommand;

  private ListMenuCanvas startMenu;
  private ListMenuCanvas settingsMenu;
  private ListMenuCanvas languageMenu;
  private ItemListMenu labelEditor;

  private CounterCanvas counterCanvas;
  private Canvas colorCanvas;


  private TextBox assignKeyBox;
  private TextBox filenameBox;
  private TextBox descriptionBox;
  private TextBox signalBox;

  /**
   * Separates the first startApp call, which shows the splash, from later calls after pauseApp,
   * which return to the start menu.
   */
  private boolean started = false;

  /**
   * backCommand and okCommand share a label and type but are distinct objects, so commandAction
   * tells them apart by identity: backCommand leaves the help screen, okCommand confirms a text
   * box.
   */
  public CountMidlet() {
    backCommand = new Command("OK", Command.OK, 1);
    okCommand = new Command("OK", Command.OK, 1);
  }

  private void showSplash() {
    // Runs before the splash and the menus fetch any texts; showStartMenu later switches to the
    // language saved in the model.
    Localizer.initLanguage();

    // The splash canvas will read MIDlet properties and draw the version
    SplashCanvas splash = new SplashCanvas(this, splashImageSmall, splashImageLarge);

    display.setCurrent(splash);
    // The task fires after 3000 ms unless a key press ends the splash sooner; either way
    // startScreenDone is called.
    splash.startTimer();
  }

  public void startApp() {
    // Fetched on every call, because startApp also runs when the app resumes after pauseApp.
    display = Display.getDisplay(this);

    if (!started) {
      showSplash();
      started = true;
      return;
    }
    showStartMenu();
  }

  //--------------- MIDlet screens (java.me interaction) ---------------

  private void showStartMenu() {
    // counter stays null until the splash has ended, which is why pauseApp and destroyApp check
    // it. The constructor loads the record store default.cnt, and getLanguage falls back to the
    // microedition.locale property and then to "en".
    if (counter == null) {
      // Loads the saved counts
      counter = new CounterModel(getAppProperty("MIDlet-Version"));

      Localizer.setLanguage(counter.getLanguage());
    }
    // Built once and cached; changeLanguage clears it so that it is rebuilt with the new texts.
    if (startMenu == null) {
      startMenu = new ListMenuCanvas(this, true);
      // Texts, itemIds and icons are parallel arrays: the n-th '|'-separated text maps to the n-th
      // entry of startMenuActions and startMenuIcons, so all three must keep the same order and
      // length, here six.
      String[] items = Localizer.split(Localizer.getText("Menu_StartMenu"), '|');
      startMenu.items = items;
      startMenu.itemIds = startMenuActions;
      startMenu.setIcons(startMenuIcons);
    }
    display.setCurrent(startMenu);
  }

  private void showSettingsMenu() {
    if (settingsMenu == null) {
      settingsMenu = new ListMenuCanvas(this, false);
      String[] items = Localizer.split(Localizer.getText("Menu_SettingMenu"), '|');
      settingsMenu.items = items;
      settingsMenu.setTitle(Localizer.getText("Title_Set"));
      settingsMenu.itemIds = settingsMenuActions;
    }
    display.setCurrent(settingsMenu);
  }

  private void showLanguageMenu() {
    if (languageMenu == null) {
      languageMenu = new ListMenuCanvas(this, false);
      String[] items = Localizer.split(Localizer.getText("Menu_LangMenu"), '|');
      languageMenu.items = items;
      languageMenu.setTitle(Localizer.getText("Title_Lang"));
      languageMenu.itemIds = languageMenuActions;
    }
    display.setCurrent(languageMenu);
  }

  private void ensureCounterCanvas() {
    if (counterCanvas == null) {
      counterCanvas = new CounterCanvas(this, counter);
    }
  }

  //--------------- Events ---------------

  public void pauseApp() {
    if (counter != null) {
      // Ensure state is saved
      counter.save();
    }
  }

  public void destroyApp(boolean unconditional) {
    if (counter != null) {
      // Ensure state is saved
      counter.save();
    }
    notifyDestroyed();
  }

  // Command listener for the text boxes, help screen and upload form
  public void commandAction(Command command, Displayable displayable) {
    // User wants to exit
    if (command.getCommandType() == Command.EXIT) {
      // Exit is matched by command type, not identity, so an EXIT command from any screen saves
      // and ends the app.
      destroyApp(true);
      return;
    }
    else if (command == backCommand) {
      backToMenu();
      return;
    }
    else if (command == okCommand) {
      // okCommand is shared by all text boxes, so the source displayable decides which value is
      // stored.
      if (displayable == assignKeyBox) {
        String newKey = assignKeyBox.getString();
        // setName writes into the slot at the model's nameIndex field; refreshLabelEditor then
        // needs labelEditor to exist already.
        counter.setName(newKey);
        assignKeyBox = null;
        refreshLabelEditor();
        return;
      }
      if (displayable == descriptionBox) {

        String newDesc = descriptionBox.getString();
        counter.description = newDesc;
        showLabelEditor();
        descriptionBox = null;
        return;
      }
      if (displayable == filenameBox) {
        String newFilename = filenameBox.getString();
        // An empty name is ignored; otherwise, for example, "survey" becomes the record store
        // survey.cnt, and counts, names and the first ten slot colors are reset and saved there.
        counter.switchFile(newFilename);
        showLabelEditor();
        return;
      }
      if (displayable == signalBox) {
        // NUMERIC input of at most 8 characters stays within int range, for example 99999999; a
        // value of 0 means isSignalDue always returns false.
        String newSignal = signalBox.getString();
        // A NUMERIC box can still return an empty string, which turns the signal off.
        counter.signal = newSignal.length() == 0 ? 0 : Integer.parseInt(newSignal);
        signalBox = null;
        showSettingsMenu();
        return;
      }
    }
    else if (command == startUploadCommand) {
      startUpload();
      return;
    }
    else if (command == cancelCommand) {
      backToMenu();
      return;
    }

  }

  public final void exitApp() {
    destroyApp(true);
  }

  //--------------- Menu actions ---------------

  ///////////////// Actions of the menu \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

  public static final int ACTION_SHOW_COUNTCANVAS = 1;
  public static final int ACTION_SHOW_PAREMETERDISPLAY = 2;
  public static final int ACTION_SHOW_HELP = 3;
  public static final int ACTION_SHOW_ABOUT = 4;
  public static final int ACTION_EXIT = 5;
  public static final int ACTION_SHOW_LABELS = 6;
  public static final int ACTION_SHOW_COLORS = 7;
  public static final int ACTION_SHOW_SIGNAL = 8;
  public static final int ACTION_SHOW_MAINMENU = 9;
  public static final int ACTION_SHOW_FILES = 10;
  public static final int ACTION_FILE_NEW = 11;
  public static final int ACTION_FILE_SELECT = 12;
  public static final int ACTION_FILE_DUP = 13;
  public static final int ACTION_SHOW_DESCRIPTION = 14;
  public static final int ACTION_RESULT_UPLOAD = 15;
  public static final int ACTION_LANG_SHOW = 16;
  public static final int ACTION_LANG_DE = 17;
  public static final int ACTION_LANG_EN = 18;
  public static final int ACTION_LANG_ES = 19;

  public static final int ACTION_LANG_FR = 20;

  /**
   * Order must match the items of Menu_StartMenu and startMenuIcons; each id is dispatched by
   * actionRequested.
   */
  private int[] startMenuActions = {
      ACTION_SHOW_COUNTCANVAS,
      ACTION_SHOW_PAREMETERDISPLAY,
      ACTION_RESULT_UPLOAD,
      ACTION_SHOW_HELP,
      ACTION_SHOW_ABOUT,
      ACTION_EXIT,
  };

  /**
   * Six ids in the order of the Menu_SettingMenu items; the last one leads back to the start menu.
   */
  private int[] settingsMenuActions = {
      ACTION_SHOW_DESCRIPTION,
      ACTION_SHOW_LABELS,
      ACTION_SHOW_COLORS,
      ACTION_SHOW_SIGNAL,
      ACTION_LANG_SHOW,
      ACTION_SHOW_MAINMENU
  };


   /**
    * Ids in the order of the Menu_LangMenu items; each language id maps to a code that is passed
    * to changeLanguage.
    */
   private int[] languageMenuActions = {
        ACTION_LANG_DE,
        ACTION_LANG_EN,
        ACTION_LANG_ES,

        ACTION_LANG_FR,

        ACTION_SHOW_MAINMENU
    };



  /** Icons of the main menu, from 1st item to last */
  private String[] startMenuIcons = {
      "/ic/start.png",
      "/ic/setting.png",
      "/ic/upload.png",
      "/ic/help.png",
      "/ic/info.png",
      "/ic/exit.png"};

  /**
   * SplashCanvas takes the small image when the screen is narrower than 160 pixels.
   */
  private String splashImageSmall = "/im/splash120.png";
  private String splashImageLarge = "/im/splash160.png";

  private void showCounterCanvas() {
    ensureCounterCanvas();
    display.setCurrent(counterCanvas);
  }

  /**
   * Built anew on every call so that it shows the model's current names.
   */
  private void showLabelEditor() {
    labelEditor = new ItemListMenu(this, counter);
    display.setCurrent(labelEditor);
  }

  private void refreshLabelEditor() {
    labelEditor.refreshItem();
    display.setCurrent(labelEditor);
  }

  private void showHelp() {
    String helpFile = Localizer.getText("File_Help");
    String title = Localizer.getText("Title_Help");

    // The added backCommand reaches commandAction, which returns to the start menu.
    Screen helpScreen = TextScreens.createTextScreen(helpFile, title, this);
    helpScreen.addCommand(backCommand);
    display.setCurrent(helpScreen);
  }

  private void showAbout() {
    Alert about = new Alert(Localizer.getText("Title_About"), aboutText, null, AlertType.INFO);
    // Alert.FOREVER keeps the alert up until it is dismissed; passing the current screen as the
    // second argument returns there afterwards.
    about.setTimeout(Alert.FOREVER);
    Displayable back = display.getCurrent();
    display.setCurrent(about, back);
  }

  public final void backToMenu() {
    showStartMenu();
  }

  public final void showAssignKeyBox(int nameIndex) {
    String text = counter.getName(nameIndex);
    // The name is limited to 31 characters; commandAction stores the confirmed text.
    assignKeyBox = new TextBox(Localizer.getText("Title_AssignKey"), text, 31, TextField.ANY);
    assignKeyBox.addCommand(okCommand);
    assignKeyBox.setCommandListener(this);
    display.setCurrent(assignKeyBox);
  }

  private void showDescriptionBox() {
    String text = counter.description;
    // The description is limited to 63 characters.
    descriptionBox = new TextBox(Localizer.getText("Title_Description"), text, 63, TextField.ANY);
    descriptionBox.addCommand(okCommand);
    descriptionBox.setCommandListener(this);
    display.setCurrent(descriptionBox);
  }

  private void showSignalBox() {
    String sig = String.valueOf(counter.signal);
    signalBox = new TextBox(Localizer.getText("Title_Signal"), sig, 8, TextField.NUMERIC);
    signalBox.addCommand(okCommand);
    signalBox.setCommandListener(this);
    display.setCurrent(signalBox);
  }

  private void showFilenameBox() {
    // Every new or duplicated file starts with the suggested name survey; at most 16 characters
    // are allowed before ".cnt" is appended.
    String text = "survey";
    filenameBox = new TextBox(Localizer.getText("Title_Filename"), text, 16, TextField.ANY);
    filenameBox.addCommand(okCommand);
    filenameBox.setCommandListener(this);
    display.setCurrent(filenameBox);
  }

  // ---------------- Online upload ---------------

  public final void showUploadForm() {
    // getTotal sums the counts again, so the upload form is never shown with nothing counted; the
    // error alert returns to the current screen.
    if (counter.getTotal() <= 0) {
      Alert errorAlert = new Alert(Localizer.getText("Title_Error"),
          Localizer.getText("Label_NoCount"), null,
          AlertType.ERROR);
      errorAlert.setTimeout(Alert.FOREVER);
      Displayable back = display.getCurrent();
      display.setCurrent(errorAlert, back);
      return;
    }


    String instr = Localizer.getText("File_Upload");

    Form up = new Form(Localizer.getText("Title_Upload"));

    StringItem desc = new StringItem("", "");
    // readResourceText gets the resource name from File_Upload and a limit of 1024; its result
    // replaces the name in instr.
    instr = ResourceText.readResourceText(instr, 1024);
    desc.setText(instr);
    up.append(desc);

    // getHandyId assigns a random id and code on first use while handyId is 0; buildUploadParams
    // reads the fields directly, so this call must run before startUpload.
    StringItem idItem = new StringItem(Localizer.getText("Label_Code"), Integer.toString(
        counter.getHandyId()));
    up.append(idItem);

    // New command objects replace the fields on every call, so the identity checks in
    // commandAction match the commands of this form.
    startUploadCommand = new Command(Localizer.getText("Menu_Startupload"), Command.OK, 1);
    up.addCommand(startUploadCommand);

    cancelCommand = new Command(Localizer.getText("Menu_Back"), Command.BACK, 2);
    up.addCommand(cancelCommand);
    up.setCommandListener(this);

    display.setCurrent(up);
  }

  public final void startUpload() {
    // The progress form appears before the URL is checked; all alerts and cancel lead back to
    // startMenu, which already exists when the upload is started from it.
    UploadDisplay uploadDisplay = new UploadDisplay(display);

    uploadDisplay.returnScreen = startMenu;
    uploadDisplay.showForm();

    HttpUploader uploader = new HttpUploader(uploadDisplay);

    // Read from the application descriptor; without it, error code 1000 replaces the progress form
    // and nothing is sent.
    String url = getAppProperty("Alnemex-Upload-URL");
    if (url == null) {
      uploadDisplay.showErrorCode(1000);
      return;
    }

    uploader.url = url;
    uploader.params = counter.buildUploadParams();
    uploader.start(HttpUploader.MODE_HTTP_POST);
  }

  ///////////////////////////////////// Effects \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

  public void vibrate() {
    // Display.vibrate returns false when the device cannot vibrate; the backlight then flashes for
    // the same 500 ms instead.
    boolean success = display.vibrate(500);
    if (!success) {
      display.flashBacklight(500);
    }
  }

  private void showColorCanvas() {
    colorCanvas = new PaletteCanvas(this, counter);
    display.setCurrent(colorCanvas);
  }

  private void changeLanguage(String language) {
    Localizer.setLanguage(language);

    // Kept in the model so the next save stores it for later starts.
    counter.language = language;

    // Cached screens hold texts in the old language; clearing them makes the show methods rebuild
    // them. The label editor and the color canvas are built fresh on each visit anyway.
    startMenu = null;
    settingsMenu = null;
    languageMenu = null;
    counterCanvas = null;

    showStartMenu();
  }

  public void startScreenDone() {
    showStartMenu();
  }

  /**
   * Dispatches the selection of a menu item of the main, settings or language menu.
   */
  public void actionRequested(int id) {
    // Ids without a case fall to default and are ignored.
    switch (id) {
      case ACTION_EXIT:
        exitApp();
        break;
      case ACTION_SHOW_ABOUT:
        showAbout();
        break;
      case ACTION_SHOW_HELP:
        showHelp();
        break;
      case ACTION_SHOW_COUNTCANVAS:
        showCounterCanvas();
        break;
      case ACTION_SHOW_PAREMETERDISPLAY:
        showSettingsMenu();
        break;
      case ACTION_SHOW_SIGNAL:
        showSignalBox();
        break;
      case ACTION_RESULT_UPLOAD:
        showUploadForm();
        break;
      case ACTION_SHOW_DESCRIPTION:
        showDescriptionBox();
        break;
      case ACTION_SHOW_LABELS:
        showLabelEditor();
        break;
      case ACTION_SHOW_COLORS:
        showColorCanvas();
        break;
      case ACTION_SHOW_FILES:
        break;
      case ACTION_SHOW_MAINMENU:
        showStartMenu();
        break;
      case ACTION_LANG_SHOW:
        showLanguageMenu();
        break;
      case ACTION_LANG_DE:
        changeLanguage("de");
        break;
      case ACTION_LANG_EN:
        changeLanguage("en");
        break;
      case ACTION_LANG_ES:
        changeLanguage("es");
        break;
      case ACTION_LANG_FR:
        changeLanguage("fr");
        break;

      // Both open the filename box; its OK switches the model to a new, reset record store.
      case ACTION_FILE_NEW:
        showFilenameBox();
        break;
      case ACTION_FILE_DUP:
        showFilenameBox();
        break;
      case ACTION_FILE_SELECT:
        break;
      default:
    }
  }

  /**
   * Public hooks that let other screens return to the menu or show a screen of their own.
   */
  public final void resumeMenu() {
    showStartMenu();
  }

  public final void showScreen(Displayable displayable) {
    display.setCurrent(displayable);
  }

}
