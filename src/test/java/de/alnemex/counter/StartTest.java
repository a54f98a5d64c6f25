package de.alnemex.counter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.stream.IntStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 1: the splash with the version, then the start menu after 3 s or on a key. */
public class StartTest extends MidletTestCase {

  @Test
  public void splashShowsVersionThenStartMenuOpensByItself() throws Exception {
    // the placeholder logo is white, so the only black on the splash is the version text
    assertTrue(IntStream.of(paintScreen()).anyMatch(rgb -> rgb == 0x000000));
    // The splash leaves by itself after 3 s; awaitScreen allows about 5 s more.
    Thread.sleep(3000);
    Object menu = awaitScreen("ListMenuCanvas");
    assertArrayEquals(new String[] {"Boshlash", "Sozlamalar", "Yuklash", "Yordam", "Dastur haqida",
        "Chiqish"}, (String[]) field(menu, "items"));
    // Every entry must have an icon.
    for (Object icon : (Object[]) field(menu, "icons")) {
      assertNotNull(icon);
    }
  }

  @Test
  public void aKeyLeavesTheSplashWhichStillPaintsWithoutItsLogo() throws Exception {
    Canvas splash = (Canvas) current();
    press('*');
    awaitScreen("ListMenuCanvas");
    // The test passes when painting the splash after it was left throws nothing.
    call(splash, "paint", Image.createImage(splash.getWidth(), splash.getHeight()).getGraphics());
  }
}
