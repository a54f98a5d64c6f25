package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules that the menus rest on: splitting the menu texts and picking the language column. */
public class LocalizerTest {

  @Test
  public void splitKeepsEmptyPartsAndAWholeStringWithoutSeparator() {
    // Empty parts between and after separators are kept, so "a||b|" gives four parts.
    assertArrayEquals(new String[] {"a", "", "b", ""}, Localizer.split("a||b|", '|'));
    assertArrayEquals(new String[] {"Start"}, Localizer.split("Start", '|'));
    // The empty string gives one empty part, not none.
    assertArrayEquals(new String[] {""}, Localizer.split("", '|'));
  }

  @Test
  public void languagePrefixPicksTheColumnAndAnythingElseUzbek() {
    // The first two letters pick the column; "en" and null have no column of their own and get
    // Uzbek.
    String[][] cases = {{"de-AT", "Zurück"}, {"es", "Atrás"}, {"fr_FR", "Précédent"},
        {"en", "Orqa"}, {"de", "Zurück"}, {null, "Orqa"}};
    for (String[] c : cases) {
      Localizer.setLanguage(c[0]);
      assertEquals(c[0], c[1], Localizer.getText("Menu_Back"));
    }
    // An unknown key gives "???".
    assertEquals("???", Localizer.getText("Menu_Nothing"));

    // a device without microedition.locale starts in Uzbek as well
    System.clearProperty("microedition.locale");
    // German is set first, so the fall back to Uzbek can be seen.
    Localizer.setLanguage("de");
    Localizer.initLanguage();
    assertEquals("Orqa", Localizer.getText("Menu_Back"));
  }
}
