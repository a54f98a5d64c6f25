/*
 * Sets the signal count through the Settings text box and checks for the warning colour in the
 * top-right pixel of the painted counter.
 */
package de.alnemex.counter;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Job 6: every n-th count turns the counter background orange; an empty box means never. */
public class SignalTest extends MidletTestCase {

  private static final int WARNING = 0xFFBB66;

  private static void setSignal(String n) throws Exception {
    openEntry(1, "ListMenuCanvas");
    TextBox box = (TextBox) openEntry(3, "TextBox");
    box.setString(n);
    command("OK");
    assertEquals("Sozlamalar", awaitScreen("ListMenuCanvas").getTitle());
    command("Orqa");
  }

  @Test
  public void everyThirdCountSignalsUntilTheBoxIsEmptied() throws Exception {
    startMenu();
    setSignal("3");
    count("12");
    Displayable counter = current();
    // Row 0 comes first in paintScreen, so index width - 1 is the top-right pixel.
    int corner = counter.getWidth() - 1;
    assertEquals(false, paintScreen()[corner] == WARNING);
    // The third count is a multiple of 3 and turns the background orange.
    press('3');
    assertEquals(WARNING, paintScreen()[corner]);

    command("Orqa");
    setSignal("");
    assertEquals(0, field(model(), "signal"));
  }
}
