package de.alnemex.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs CountMidlet inside MicroEmulator in this JVM, as JOBS.md shows, and drives it the way a
 * user does. The MIDlet's classes come from the emulator's class loader, so their members are
 * reached by reflection.
 */
public abstract class MidletTestCase {

  /** Starts the MIDlet on empty record stores; the splash is showing when this returns. */
  @Before
  public void startMidlet() throws Exception {
    // Every test begins with emptied stores and the splash showing.
    launch(true);
  }

  /** Starts CountMidlet (again), keeping or emptying the record stores, and waits for its splash. */
  protected static void launch(boolean emptyStores) throws Exception {
    // The first launch starts MicroEmulator without a window, and the system property midlet.jad
    // must name the descriptor. Later launches reuse the running emulator.
    if (MIDletBridge.getMicroEmulator() == null) {
      Headless.main(new String[] {"--appclasspath", "target/classes",
          "--propertiesjad", System.getProperty("midlet.jad"), "de.alnemex.counter.CountMidlet"});
    } else {
      // After Exit the launcher is current, so there is no CountMidlet to destroy.
      if (midlet().getClass().getName().equals("de.alnemex.counter.CountMidlet")) {
        MIDletBridge.getMIDletAccess().destroyApp(true);
      }
      if (emptyStores) {
        // The stores are deleted before initMIDlet, so the new MIDlet loads nothing.
        MIDletBridge.getRecordStoreManager().deleteStores();
      }
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }
    awaitScreen("SplashCanvas");
  }

  /** Leaves the splash with a key and waits for the start menu. */
  protected static void startMenu() throws Exception {
    // '*' leaves the splash without waiting out its 3 s.
    press('*');
    awaitScreen("ListMenuCanvas");
  }

  protected static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  protected static Displayable current() {
    return display().getCurrent();
  }

  protected static Object midlet() {
    return MIDletBridge.getCurrentMIDlet();
  }

  protected static Object model() throws Exception {
    return field(midlet(), "counter");
  }

  /**
   * Waits until the emulator's event thread has handled every event sent before, and then the
   * screen changes that those events queued.
   */
  protected static void sync() throws Exception {
    // A screen change queued while the first marker runs is handled only before the second marker.
    for (int round = 0; round < 2; round++) {
      CountDownLatch done = new CountDownLatch(1);
      display().getDisplay().callSerially(done::countDown);
      if (!done.await(5, TimeUnit.SECONDS)) {
        fail("the emulator's event thread does not answer");
      }
    }
  }

  /** Waits until the current screen is of the MIDlet's class with this simple name. */
  protected static Displayable awaitScreen(String simpleName) throws Exception {
    // 100 tries of 50 ms wait about 5 s.
    for (int i = 0; i < 100; i++) {
      Displayable d = current();
      if (d != null && d.getClass().getSimpleName().equals(simpleName)) {
        // This lets the events that the new screen queued finish before the test goes on.
        sync();
        return d;
      }
      Thread.sleep(50);
    }
    fail("screen " + simpleName + " did not show, current: " + current());
    // Never reached, because fail throws.
    return null;
  }

  protected static void press(int keyCode) throws Exception {
    // A char widens to its code, so press('1') sends 49, which is MIDP's KEY_NUM1.
    display().keyPressed(keyCode);
    display().keyReleased(keyCode);
    sync();
  }

  /** Presses the key of a game action (Canvas.UP, Canvas.FIRE, ...) on the current canvas. */
  protected static void action(int gameAction) throws Exception {
    // This throws ClassCastException when the current screen is not a Canvas.
    press(((Canvas) current()).getKeyCode(gameAction));
  }

  protected static void tap(int x, int y) throws Exception {
    display().pointerPressed(x, y);
    display().pointerReleased(x, y);
    sync();
  }

  /** Gives the current screen's command with this label to its listener. */
  protected static void command(String label) throws Exception {
    Displayable d = current();
    // MIDP's Displayable has no public way to list its commands, so the emulator's getCommands is
    // reached by reflection.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    for (Object c : (Vector<?>) commands.invoke(d)) {
      // Labels are matched exactly, so they must be in the current menu language; the first match
      // wins.
      if (((Command) c).getLabel().equals(label)) {
        display().commandAction((Command) c, d);
        sync();
        return;
      }
    }
    fail("no command " + label + " on " + d);
  }

  /** Dismisses the current alert as its Done key does. */
  protected static void dismissAlert() throws Exception {
    display().commandAction(Alert.DISMISS_COMMAND, current());
    sync();
  }

  /** Opens the start menu's entry with this index and waits for its screen. */
  protected static Displayable openStartEntry(int index, String screen) throws Exception {
    startMenu();
    return openEntry(index, screen);
  }

  /** Moves the current list menu to the entry with this index and opens it with FIRE. */
  protected static Displayable openEntry(int index, String screen) throws Exception {
    // i counts the presses, not the menu's selection, so the loop always ends after |index -
    // selected| steps, even where the menu stops moving earlier.
    for (int i = (Integer) field(current(), "selected"); i != index; i += i < index ? 1 : -1) {
      action(i < index ? Canvas.DOWN : Canvas.UP);
    }
    action(Canvas.FIRE);
    return awaitScreen(screen);
  }

  /** Counts the slots of these keys on a new counter screen. */
  protected static void count(String keys) throws Exception {
    // This always opens a new counter screen through entry 0 of the start menu.
    openStartEntry(0, "CounterCanvas");
    for (int i = 0; i < keys.length(); i++) {
      press(keys.charAt(i));
    }
  }

  protected static int countOf(int slot) throws Exception {
    return (Integer) call(model(), "getCount", slot);
  }

  protected static void assertCounts(int... expected) throws Exception {
    for (int i = 0; i < expected.length; i++) {
      assertEquals("count of slot index " + i, expected[i], countOf(i));
    }
  }

  /** Paints the current screen into an image and returns its colours, row by row. */
  protected static int[] paintScreen() throws Exception {
    Displayable d = current();
    int[] rgb = new int[d.getWidth() * d.getHeight()];
    Image image = Image.createImage(d.getWidth(), d.getHeight());
    display().paint(image.getGraphics());
    image.getRGB(rgb, 0, d.getWidth(), 0, 0, d.getWidth(), d.getHeight());
    for (int i = 0; i < rgb.length; i++) {
      // Drops the alpha byte so that colours compare as 0xRRGGBB; pixel (x, y) is at y * width +
      // x.
      rgb[i] &= 0xFFFFFF;
    }
    return rgb;
  }

  protected static Object field(Object target, String name) throws Exception {
    return declared(target, name).get(target);
  }

  protected static void set(Object target, String name, Object value) throws Exception {
    // Field.set unboxes an Integer into an int field.
    declared(target, name).set(target, value);
  }

  private static Field declared(Object target, String name) throws Exception {
    // Superclasses are searched too; a subclass field hides one of the same name further up.
    for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        if (f.getName().equals(name)) {
          f.setAccessible(true);
          return f;
        }
      }
    }
    throw new NoSuchFieldException(name);
  }

  protected static Object call(Object target, String name, Object... args) throws Exception {
    // Only the class's own methods are searched. The first one with this name and argument count
    // is taken, whatever its parameter types, and invoke unboxes Integer arguments for int
    // parameters.
    for (Method m : target.getClass().getDeclaredMethods()) {
      if (m.getName().equals(name) && m.getParameterCount() == args.length) {
        m.setAccessible(true);
        return m.invoke(target, args);
      }
    }
    throw new NoSuchMethodException(name);
  }
}
