/*
 * Tests the start menu's keyboard and pointer handling, the About alert and the Exit command,
 * reading the menu's selection and layout fields by reflection.
 */
package de.alnemex.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 2 and 12: the list menus, About, and Exit. */
public class MenuTest extends MidletTestCase {

  @Test
  public void upDownMoveWithinTheMenuAndSelectOrASecondTapOpens() throws Exception {
    startMenu();
    Displayable menu = current();
    action(Canvas.UP);
    assertEquals(0, field(menu, "selected"));
    // Seven DOWNs from the top stop at 5, the last of the six entries; the four UPs below then
    // leave entry 1 selected.
    for (int i = 0; i < 7; i++) {
      action(Canvas.DOWN);
    }
    assertEquals(5, field(menu, "selected"));
    action(Canvas.UP);
    action(Canvas.UP);
    action(Canvas.UP);
    action(Canvas.UP);
    command("Kirish");
    assertEquals("Sozlamalar", awaitScreen("ListMenuCanvas").getTitle());
    command("Orqa");
    assertEquals(menu, awaitScreen("ListMenuCanvas"));

    int topPad = (Integer) field(menu, "topPad");
    int rowHeight = (Integer) field(menu, "rowHeight");
    // the first tap selects the row, the second opens it
    tap(20, topPad + rowHeight + 2);
    tap(20, topPad + rowHeight + 2);
    assertEquals("Sozlamalar", awaitScreen("ListMenuCanvas").getTitle());
  }

  @Test
  public void aboutShowsTheVersionText() throws Exception {
    Alert about = (Alert) openStartEntry(4, "Alert");
    assertEquals("Dastur haqida", about.getTitle());
    assertTrue(about.getString().startsWith("Ushbu dasturni versiyasi\n1.1\n"));
    dismissAlert();
    awaitScreen("ListMenuCanvas");
  }

  @Test
  public void exitCommandSavesAndEnds() throws Exception {
    count("9");
    command("Orqa");
    awaitScreen("ListMenuCanvas");
    command("Chiqish");
    // Once the MIDlet ends, the emulator's launcher is the current MIDlet. The stores were emptied
    // before the test, so default.cnt is the record store that exit saved.
    assertEquals("org.microemu.app.launcher.Launcher", midlet().getClass().getName());
    assertEquals(Arrays.asList("default.cnt"),
        Arrays.asList(MIDletBridge.getRecordStoreManager().listRecordStores()));
  }
}
