package unnamed;

import de.alnemex.counter.CountMidlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
  private final CountMidlet midlet;
  private static String versionKey = "MIDlet-Version";

  private int backgroundColor = 0xFFFFFF;
  private Image logo;
  private Timer timer;

  public SplashCanvas(CountMidlet midlet, String splashImageSmall, String splashImageLarge) {
    timer = new Timer();
    this.midlet = midlet;
    try {
      String name;

      // Screens narrower than 160 pixels get the 120-pixel image.
      if (getWidth() < 160) {
        name = splashImageSmall;
      } else {
        name = splashImageLarge;
      }

      //Save logo in an instance variable so that it can be retrieved later
      logo = Image.createImage(name);

      backgroundColor = computeBackgroundColor(logo);
      // Full-screen mode is set only when the image loads; if loading fails, logo stays null.
      setFullScreenMode(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void startTimer() {
    if (timer != null) {
      timer.cancel();
    }
    // Restart timer
    timer = new Timer();
    TimerTask task = new TimerTask() {
      public final void run() {
        // The task checks the timer before finishing the splash.
        if (timer != null) {
          // If still running, try to stop it.
          finishSplash();
        }
      }
    };
    timer.schedule(task, 3000);
  }

  /**
   * This can run twice, once from a key press and once from the timer, and so call startScreenDone
   * twice.
   */
  private void finishSplash() {
    timer.cancel();
    //releases the reference to the Image
    //so that the heap will reclaims it for sure
    logo = null;

    midlet.startScreenDone();
  }

  /**
   * Uses the color of the top-left pixel of the logo as background color.
   */
  private static int computeBackgroundColor(Image logo) {
    int[] rgbData = new int[4];
    logo.getRGB(rgbData, 0, 1, 0, 0, 1, 1);
    // Masks off the alpha byte, since Graphics.setColor takes RGB only.
    return rgbData[0] & 0xFFFFFF;
  }

  public final void paint(Graphics g) {

    /*
      ###    Splashimage
    This is a Version Number

     */

    // The logo is null when it failed to load or finishSplash released it; then only the version
    // is drawn.
    Image logo = this.logo;
    int nHeightLogo = (logo == null) ? 0 : logo.getHeight();

    //Clears canvas with backgroundColor
    int nCanvasWidth = this.getWidth();
    int nCanvasHeight = this.getHeight();

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    g.setColor(backgroundColor);
    g.fillRect(0, 0, nCanvasWidth, nCanvasHeight);

    // Compute top position of centered image and centered text
    int image_top = nCanvasHeight - nHeightLogo;

    // When the logo and version line do not fit together, only the logo is centered.
    if (nCanvasHeight < (nHeightLogo + 4 + font.getHeight())) {
    }
    else {
      // Example: a canvas of 200, a logo of 100 and a font of 12 give (200-100-16)/2 = 42 as the
      // top.
      image_top -= 4 + font.getHeight();
    }
    image_top /= 2;

    // Draws logo
    if (logo != null)
      g.drawImage(logo, (nCanvasWidth / 2), image_top, Graphics.HCENTER | Graphics.TOP);

    int version_top = image_top + nHeightLogo + 4;

    // Draws a Version Number on the screen
    if (nCanvasHeight >= (version_top + font.getHeight())) {
      g.setFont(font);
      g.setColor(0x000000);
      String version;
      if ((version = midlet.getAppProperty(versionKey)) != null) {
        g.drawString(version,
            (nCanvasWidth / 2),
            version_top,
            Graphics.HCENTER | Graphics.TOP);
      }
    }
  }

  public final void keyPressed(int i) {
    finishSplash();
  }
  public final void keyReleased(int i) {}
  public final void keyRepeated(int i) {}
  public final void pointerDragged(int i, int i1) {}
  public final void pointerPressed(int i, int i1) {}
  public final void pointerReleased(int i, int i1) {}
}
