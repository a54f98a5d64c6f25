/*
 * Tests the upload screen against a small HTTP server on the descriptor's port, which records each
 * request body and answers with a chosen status. upload() walks from counting through the Upload
 * form to the alert that reports the result. Each test checks that alert for one kind of answer:
 * success, an error code, a redirect, no server, or no counts at all.
 */
package de.alnemex.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

/** Job 13: the upload of the counts to the site at Alnemex-Upload-URL (localhost:8099). */
public class UploadTest extends MidletTestCase {

  private HttpServer site;
  /**
   * Holds the bodies in the order the site received them; the redirect test counts them.
   */
  private final List<String> bodies = new ArrayList<>();

  /** Starts a site on the descriptor's port that answers every request with this status. */
  private void startSite(int status) throws Exception {
    site = HttpServer.create(new InetSocketAddress("localhost", 8099), 0);
    site.createContext("/upload", exchange -> {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      InputStream in = exchange.getRequestBody();
      for (int b; (b = in.read()) >= 0; ) {
        body.write(b);
      }
      // ISO-8859-1 turns each byte into one char, so the body is kept byte for byte.
      bodies.add(new String(body.toByteArray(), StandardCharsets.ISO_8859_1));
      // A length of -1 sends the status with no response body.
      exchange.sendResponseHeaders(status, -1);
      exchange.close();
    });
    site.start();
  }

  @After
  public void stopSite() {
    if (site != null) {
      // Stopping frees port 8099 for the next test's site.
      site.stop(0);
    }
  }

  /** Counts the keys, opens Upload with its text and code, starts it and waits for the answer. */
  private static String upload(String keys) throws Exception {
    count(keys);
    command("Orqa");
    Form form = (Form) openEntry(2, "Form");
    assertTrue(((StringItem) form.get(0)).getText().startsWith("Your counts, the description"));
    // The second form item shows the model's handyId.
    assertEquals(field(model(), "handyId").toString(), ((StringItem) form.get(1)).getText());
    command("Boshlash");
    return ((Alert) awaitScreen("Alert")).getString();
  }

  @Test
  public void countsAndDescriptionReachTheSite() throws Exception {
    startSite(200);
    startMenu();
    openEntry(1, "ListMenuCanvas");
    TextBox box = (TextBox) openEntry(0, "TextBox");
    box.setString("Shop & Co=1 +5% Grün");
    command("OK");
    command("Orqa");
    command("Orqa");

    // Keys 1210 count key 1 twice and keys 2 and 0 once each.
    assertEquals("Ulanish natijalari", upload("1210"));
    assertEquals(1, bodies.size());
    List<String> sent = Arrays.asList(bodies.get(0).split("&"));
    // slots 1-9 are sent as 1-9 and the tenth slot as 0
    assertTrue(sent.toString(), sent.containsAll(Arrays.asList("c1=2", "c2=1", "c3=0", "c0=1",
        "lang=en", "ver=1.1", "v=0",
        "handyid=" + field(model(), "handyId"), "code=" + field(model(), "code"))));
    // a form decoder gives back the description as it was typed
    String name = sent.stream().filter(pair -> pair.startsWith("count_name=")).findFirst().get();
    // 11 is the length of "count_name="; the &, =, + and % typed in the description arrive
    // escaped, so the split on & left this pair whole.
    assertEquals("Shop & Co=1 +5% Grün", URLDecoder.decode(name.substring(11), "UTF-8"));
  }

  @Test
  public void notFoundShowsTheCodeAndThePleaseText() throws Exception {
    startSite(404);
    assertEquals("Ulanishda xatolik\nErrorcode: 404\nXoto.", upload("5"));
  }

  @Test
  public void movedIsAskedOnceMoreThenShownAsCode() throws Exception {
    startSite(302);
    assertEquals("Ulanishda xatolik\nErrorcode: 302", upload("5"));
    // The 302 makes the MIDlet send the form twice before it shows the code.
    assertEquals(2, bodies.size());
  }

  @Test
  public void noSiteShowsTheExceptionAndGoesBackToTheStartMenu() throws Exception {
    // No site is started here, so the connection is refused.
    assertTrue(upload("5").startsWith("Ulanishda xatolik\nException: java.net.ConnectException"));
    dismissAlert();
    assertEquals("Boshlash", ((String[]) field(awaitScreen("ListMenuCanvas"), "items"))[0]);
  }

  @Test
  public void uploadWithoutCountsIsRefusedAndBackLeavesTheForm() throws Exception {
    startMenu();
    Alert refused = (Alert) openEntry(2, "Alert");
    // Upload is refused while nothing has been counted.
    assertEquals("First start to count, then you can upload", refused.getString());
    dismissAlert();
    count("7");
    command("Orqa");
    openEntry(2, "Form");
    command("Orqa");
    awaitScreen("ListMenuCanvas");
  }
}
