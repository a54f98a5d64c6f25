/*
 * Works through the Settings menu, which openSetting reaches as entry 1 of the start menu before
 * opening one of its entries. Each test changes one setting as a user would, through a text box,
 * the key list, keypad and pointer on the palette, or the language menu. It then checks the model
 * and the screens built afterwards.
 */
package de.alnemex.counter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Jobs 7 to 10: description, key labels, colours and language in the Settings menu. */
public class SettingsTest extends MidletTestCase {

  private static Displayable openSetting(int index, String screen) throws Exception {
    openStartEntry(1, "ListMenuCanvas");
    return openEntry(index, screen);
  }

  @Test
  public void descriptionIsStored() throws Exception {
    TextBox box = (TextBox) openSetting(0, "TextBox");
    assertEquals("Hisob", box.getString());
    box.setString("Birds");
    command("OK");
    awaitScreen("ItemListMenu");
    assertEquals("Birds", field(model(), "description"));
  }

  @Test
  public void keyLabelIsStoredInItsRow() throws Exception {
    List labels = (List) openSetting(1, "ItemListMenu");
    assertEquals(10, labels.size());
    // Rows read "n. label"; the tenth key has no label yet.
    assertEquals("10. ", labels.getString(9));
    labels.setSelectedIndex(1, true);
    // the select command, as the list's select key gives it
    display().commandAction((Command) field(labels, "editCommand"), labels);
    ((TextBox) awaitScreen("TextBox")).setString("Robin");
    command("OK");
    awaitScreen("ItemListMenu");
    assertEquals("2. Robin", labels.getString(1));
    assertEquals("Robin", call(model(), "getName", 1));
    command("Orqa");
    assertEquals("Sozlamalar", awaitScreen("ListMenuCanvas").getTitle());
  }

  @Test
  public void keypadOpensThePaletteAtTheKeysColourAndStoresThePick() throws Exception {
    Displayable colours = openSetting(2, "PaletteCanvas");
    // key 2 uses palette index 5: row 1, column 1 of the 4 columns
    action(Canvas.RIGHT);
    action(Canvas.FIRE);
    assertEquals(1, field(colours, "selRow"));
    assertEquals(1, field(colours, "selCol"));
    // DOWN moves to row 2, column 1, which is index 2 * 4 + 1 = 9, and FIRE stores that index for
    // slot index 1, key 2.
    action(Canvas.DOWN);
    action(Canvas.FIRE);
    assertEquals(9, call(model(), "getColorIndex", 1));

    // a second tap on the key under the pointer (key 0) opens the palette, a second on a colour
    // stores it
    int w = colours.getWidth();
    int h = colours.getHeight();
    tap(w / 2, h * 7 / 8);
    tap(w / 2, h * 7 / 8);
    assertEquals(true, field(colours, "editing"));
    // Row 2, column 2 is palette index 2 * 4 + 2 = 10.
    assertEquals(2, field(colours, "selRow"));
    assertEquals(2, field(colours, "selCol"));
    // The top-left cell, row 0 and column 0, is palette index 0, which the two taps store for slot
    // index 9.
    tap(w / 8, h / 16);
    tap(w / 8, h / 16);
    assertEquals(0, call(model(), "getColorIndex", 9));
    command("Orqa");
    assertEquals("Sozlamalar", awaitScreen("ListMenuCanvas").getTitle());
  }

  @Test
  public void languageRebuildsTheMenusAndTheCounterScreen() throws Exception {
    openSetting(4, "ListMenuCanvas");
    Object menu = openEntry(3, "ListMenuCanvas");
    // Entry 3 of the language menu switches to French, and the menu comes back with its six items
    // in that language.
    assertArrayEquals(new String[] {"Commencer", "Paramètres", "Télécharger", "Aide", "Infos",
        "Terminer"}, (String[]) field(menu, "items"));
    assertEquals("fr", field(model(), "language"));
    assertEquals("Dénombrer", openEntry(0, "CounterCanvas").getTitle());
    // Back carries a French label too and returns from the counter to the start menu.
    command("Précédent");
    openEntry(1, "ListMenuCanvas");
    assertEquals("Langue", openEntry(4, "ListMenuCanvas").getTitle());
  }
}
