/*
 * Checks that Help shows its text in the current menu language and that OK leads back to the start
 * menu, reading the text from the first item of the Help form.
 */
package de.alnemex.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Job 11: Help shows the text of the menu language and OK returns to the start menu. */
public class HelpTest extends MidletTestCase {

  @Test
  public void helpShowsTextOfTheLanguage() throws Exception {
    startMenu();
    assertTrue(helpText().startsWith("Counter\nKeys 1-9 and 0 count the ten slots"));
    command("OK");
    assertEquals("Boshlash", ((String[]) field(awaitScreen("ListMenuCanvas"), "items"))[0]);

    // Settings, then its entry 4, then the first entry there switch the menus to German.
    openEntry(1, "ListMenuCanvas");
    openEntry(4, "ListMenuCanvas");
    openEntry(0, "ListMenuCanvas");
    assertTrue(helpText().startsWith("Zähler\nDie Tasten 1-9 und 0 zählen die zehn Zeilen"));
  }

  private static String helpText() throws Exception {
    Form help = (Form) openEntry(3, "Form");
    return ((StringItem) help.get(0)).getText();
  }
}
