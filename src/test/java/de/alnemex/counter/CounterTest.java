/*
 * Drives the counter screen the way a user does. Each test opens a new counter through count(),
 * then presses keys, taps rows, sends game actions or commands, and reads the counts and canvas
 * fields back by reflection. Slot indices start at 0, so key 1 counts index 0 and key 4 counts
 * index 3, as the reset test shows.
 */
package de.alnemex.counter;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 3, 4 and 5: counting, the pie view and the reset on the counter screen. */
public class CounterTest extends MidletTestCase {

  @Test
  public void keysCountTheirSlotsAndPoundUndoesOnce() throws Exception {
    // Key 0 counts the last slot, index 9.
    count("1234567890");
    assertCounts(1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
    // QWERTY letters map to the dial pad, key 137 to 0
    for (char key : "wersdfyxc".toCharArray()) {
      press(key);
    }
    press(137);
    assertCounts(2, 2, 2, 2, 2, 2, 2, 2, 2, 2);
    // The first # takes back the last count, which key 137 added to slot index 9; the second finds
    // nothing more to undo.
    press('#');
    press('#');
    assertCounts(2, 2, 2, 2, 2, 2, 2, 2, 2, 1);
    press('5');
    press('q');
    press('3');
    press(8);
    // These four presses together leave every count as it was, so the total stays nine twos plus
    // one, 19.
    assertCounts(2, 2, 2, 2, 2, 2, 2, 2, 2, 1);
    assertEquals(19, call(model(), "getTotal"));

    command("Orqa");
    awaitScreen("ListMenuCanvas");
  }

  @Test
  public void aTapCountsTheRowAndUpDownScroll() throws Exception {
    count("");
    int rowHeight = (Integer) field(current(), "rowHeight");
    // row 0 holds the description, so the row of slot index 2 is row 3
    tap(5, 3 * rowHeight + rowHeight / 2);
    assertCounts(0, 0, 1, 0);
    // the description row counts nothing
    tap(5, rowHeight / 2);
    assertCounts(0, 0, 1, 0);
    // the last row shows the sum and counts nothing
    tap(5, 11 * rowHeight + rowHeight / 2);
    assertEquals(1, call(model(), "getTotal"));

    action(Canvas.DOWN);
    action(Canvas.DOWN);
    // Each DOWN moves the rows by 10 pixels, so two give -20. Three UPs end at 0 rather than 10,
    // so scrolling stops at the top.
    assertEquals(-20, field(current(), "scrollY"));
    action(Canvas.UP);
    action(Canvas.UP);
    action(Canvas.UP);
    assertEquals(0, field(current(), "scrollY"));
  }

  @Test
  public void pieCommandDrawsThePieAndBarCommandSwitchesBack() throws Exception {
    count("22");
    int width = current().getWidth();
    int valueX = (Integer) field(current(), "valueX");
    // paintScreen is row by row, so pixel (x, y) sits at y * width + x; this point is on the
    // middle row, half of valueX to the right of the centre.
    int centre = current().getHeight() / 2 * width + width / 2 + valueX / 2;
    int slotColour = (Integer) call(model(), "getColor", 1);
    command("Doira");
    assertEquals(true, field(current(), "pieMode"));
    assertEquals(slotColour, paintScreen()[centre]);
    command("Qator");
    assertEquals(false, field(current(), "pieMode"));
  }

  @Test
  public void resetAsksAndOnlyOkSetsTheCountsToZero() throws Exception {
    count("14");
    command("Tozalash");
    assertEquals("Rostdan ham tozalaysizmi?", ((Alert) awaitScreen("Alert")).getString());
    command("Ortga");
    awaitScreen("CounterCanvas");
    assertCounts(1, 0, 0, 1);
    command("Tozalash");
    awaitScreen("Alert");
    command("OK");
    awaitScreen("CounterCanvas");
    assertCounts(0, 0, 0, 0);
  }
}
