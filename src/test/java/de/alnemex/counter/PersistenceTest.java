/*
 * Checks what survives a restart and how files are created. One test changes the model by
 * reflection, exits through the menu and relaunches the MIDlet with its record stores kept.
 * Another plants a record before the start menu loads it. The last creates and duplicates files
 * through actionRequested.
 */
package de.alnemex.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 14 and 15: what exit saves comes back at the next start; new files. */
public class PersistenceTest extends MidletTestCase {

  @Test
  public void exitSavesWhatTheNextStartLoads() throws Exception {
    count("33");
    Object model = model();
    set(model, "description", "Birds");
    set(model, "signal", 7);
    set(model, "nameIndex", 2);
    // setName writes to the slot held in nameIndex, here index 2, which getName(2) reads back
    // after the restart.
    call(model, "setName", "Robin");
    call(model, "setColorIndex", 12, 2);
    command("Orqa");
    openEntry(1, "ListMenuCanvas");
    openEntry(4, "ListMenuCanvas");
    openEntry(0, "ListMenuCanvas");
    // exit through the last entry of the start menu, now in German
    for (int i = 0; i < 5; i++) {
      action(Canvas.DOWN);
    }
    command("Auswahl");

    // launch(false) keeps the record stores, so the new MIDlet reads what exit wrote; the German
    // first menu item shows that the language came back too.
    launch(false);
    startMenu();
    assertEquals("Start", ((String[]) field(current(), "items"))[0]);
    assertCounts(0, 0, 2, 0);
    model = model();
    assertEquals("Birds", field(model, "description"));
    assertEquals(7, field(model, "signal"));
    assertEquals("Robin", call(model, "getName", 2));
    assertEquals(12, call(model, "getColorIndex", 2));
    assertEquals("de", field(model, "language"));
  }

  @Test
  public void aRecordOfAnotherFormatIsIgnored() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream record = new DataOutputStream(bytes);
    // An int, twelve strings and twelve ints of 4 go into one record. The @Before step emptied the
    // stores, so this is the only record in default.cnt.
    record.writeInt(5);
    for (int i = 0; i < 12; i++) {
      record.writeUTF("old");
    }
    for (int i = 0; i < 12; i++) {
      record.writeInt(4);
    }
    RecordStore store = RecordStore.openRecordStore("default.cnt", true);
    store.addRecord(bytes.toByteArray(), 0, bytes.size());
    store.closeRecordStore();

    // the splash is showing, and the start menu loads the saved counts
    startMenu();
    // None of the planted fours or "old" names reach the model.
    assertCounts(0, 0, 0);
    assertEquals("", call(model(), "getName", 0));
  }

  @Test
  public void newFileStartsEmptyAndAnEmptyNameKeepsTheFile() throws Exception {
    count("12");
    call(midlet(), "actionRequested", CountMidlet.ACTION_FILE_NEW);
    assertEquals("survey", ((TextBox) awaitScreen("TextBox")).getString());
    command("OK");
    awaitScreen("ItemListMenu");
    assertCounts(0, 0);
    for (int i = 0; i < 10; i++) {
      assertEquals(i, call(model(), "getColorIndex", i));
    }
    assertTrue(Arrays.asList(MIDletBridge.getRecordStoreManager().listRecordStores())
        .contains("survey.cnt"));

    // An empty name for the duplicate keeps survey.cnt as the open file.
    call(midlet(), "actionRequested", CountMidlet.ACTION_FILE_DUP);
    ((TextBox) awaitScreen("TextBox")).setString("");
    command("OK");
    awaitScreen("ItemListMenu");
    assertEquals("survey.cnt", field(model(), "fileName"));
  }
}
