/*
 * Stand-in for the counter's upload web site, which can't be had here (see README).
 * It takes the form POST that HttpUploader sends to the MIDlet property Alnemex-Upload-URL,
 * prints what it received and answers as the site would: 200, or 400 for a bad id or code.
 *
 * Start: java stubs/UploadSite.java [port]   (port 8099 by default, as in the descriptor's URL)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UploadSite {

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", UploadSite::handle);
    server.start();
    System.out.println("upload stand-in listening on http://localhost:" + port + "/upload");
  }

  private static void handle(HttpExchange exchange) throws IOException {
    int status = 404;
    if (exchange.getRequestMethod().equals("POST")
        && exchange.getRequestURI().getPath().equals("/upload")) {
      Map<String, String> form = decode(readBody(exchange.getRequestBody()));
      status = isNumber(form.get("handyid")) && isNumber(form.get("code")) ? 200 : 400;
      if (status == 200) {
        print(form);
      }
    }
    byte[] answer = (status == 200 ? "OK" : "Error " + status).getBytes(StandardCharsets.US_ASCII);
    exchange.sendResponseHeaders(status, answer.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(answer);
    }
  }

  private static String readBody(InputStream in) throws IOException {
    // the MIDlet escapes every byte but letters, digits and -_.*, so the body is plain ASCII
    return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
  }

  /** Splits key=value&... and decodes each value's %XX escapes as UTF-8. */
  private static Map<String, String> decode(String body) {
    Map<String, String> form = new HashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(pair.substring(0, eq),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return form;
  }

  private static boolean isNumber(String s) {
    try {
      Integer.parseInt(s);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  private static void print(Map<String, String> form) {
    System.out.println("upload: code " + form.get("code") + ", description \"" + form.get("count_name")
        + "\", language " + form.get("lang") + ", version " + form.get("ver"));
    int total = 0;
    for (int i = 1; i <= 10; i++) {
      String slot = Integer.toString(i % 10);
      int count = isNumber(form.get("c" + slot)) ? Integer.parseInt(form.get("c" + slot)) : 0;
      total += count;
      System.out.println("  key " + slot + ": \"" + form.get("n" + slot) + "\", colour "
          + form.get("s" + slot) + ", count " + count);
    }
    System.out.println("  total " + total);
  }
}
