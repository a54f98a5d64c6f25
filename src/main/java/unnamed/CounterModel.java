package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * <p>Persistence and keeps all data of the counts and their descriptions, slot colors.</p>
 */
public final class CounterModel {
  /** Counting data */
  private int[] counts;
  /** Text labels for the counters */
  private String[] names;
  /** Index of the counter last incremented */
  private int lastIndex = -1;

  /** Index of the currently active label, for readout and change of the label */
  public int nameIndex;
  /** Name of the record store where the current counts are saved */
  private String fileName;
  /** Description of the collection */
  public String description;
  /** An identificator */
  private int handyId = 0; // 0 triggers randomization
  /** Code sent along with the identificator on upload */
  private int code = 0; // 0 triggers randomization

  /**
   * Number of count events for signal every nth count event.
   * 0 = never.
   */
  public int signal = 100;

  /** The total over al counters */
  private int total = 0;

  /** The language code. On first start, it is assigned from The MIDlet locale or defaults to English. */
  public String language;

  /**
   * Colors are 0xRRGGBB and are chosen by index through slotColors.
   */
  public int[] palette = {
      0x04347A,
      0x0056D2,
      0x62A1FF,
      0x9EC5FC,
      0x028E8F,
      0x04E7EB,
      0x79FDFF,
      0xC4F6F7,
      0x397501,
      0x5AB602,
      0xA8FC59,
      0xD4F9B2,
      0x7D6F00,
      0xDEC700,
      0xFFEE5D,
      0xF9F1A6,
      0x8A4000,
      0xFF7700,
      0xFFA454,
      0xFAD3B1,
      0x900000,
      0xFF0000,
      0xFF6161,
      0xFAC2C2,
      0x50005B,
      0xA500BD,
      0xE242FA,
      0xF5ABFF,
      0x404040,
      0x7F7F7F,
      0xA5A5A5,
      0xDBDBDB,
  };

  /**
   * Indices into the palette, for the slots; -1 means no color.
   */
  private int[] slotColors = {
      1,
      5,
      9,
      13,

      17,
      21,
      25,
      29,

      2,
      10,

      -1,
      -1,
  };

  private String version;

  /** Constructor */
  public CounterModel(String v) {
    // Remember the version
    version = v;

    fileName = "default.cnt";
    counts = new int[12];
    names = new String[ 12];
    // Give all counter items an empty text, otherwise we'd get a null pointer exception
    for (int i = 0; i < names.length; i++) {
      names[i] = "";
    }
    description = Localizer.getText("Default_Description");
    reset();
    // The default file
    load();
  }

  private static int randomCode() {
    long r = System.currentTimeMillis();
    // The result lies in 1..9257 and is never 0, since 0 means "not yet assigned".
    return 1 + (int) (r % 9257);
  }

  private static int randomHandyId() {
    long r = System.currentTimeMillis();
    // The result lies in 1..3423229 and is never 0, since 0 means "not yet assigned".
    return 1 + (int) (r % 3423229);
  }

  /**
   * Increment the counter with the given index.
   */
  public final void increment(int i) {
    // i must lie in 0..11; otherwise an ArrayIndexOutOfBoundsException is thrown.
    counts[i]++;
    lastIndex = i;
    total++;
  }

  /** Finds the most recently changed counter and decrements it, sets lastIndex to -1. */
  public final void undo() {
    // Only one step can be undone, because lastIndex is cleared afterwards.
    if (lastIndex >= 0) {
      counts[lastIndex]--;
      lastIndex = -1;
      total--;
    }
  }

  /** Sets all counters to 0. */
  public final void reset() {
    for (int i = 0; i < counts.length; i++) {
      counts[i] = 0;
    }
    total = 0;
  }

  private void resetSlots() {
    // Not null but empty string
    for (int i = 0; i < names.length; i++) {
      names[i] = "";
    }
    // First 10 base cols, next 2 extended
    for (int i = 0; i < 10; i++) {
      slotColors[i] = i;
    }
  }

  /** Returns the count for a counter, or 0. */
  public final int getCount(int i) {
    return counts[i];
  }

  /** Returns the label for a counter, or empty string "". */
  public final String getName(int i) {
    return names[i];
  }

  /** Saves the name for a counter to the current nameIndex. */
  public final void setName(String n) {
    names[nameIndex] = n;
  }

  // =============== Persistence (RMS) ===============

  private void load() {
    // Read first item from a record store
    RecordStorage s = new RecordStorage();
    byte[] bytes = s.readBytes(fileName);

    if (bytes != null) {
      ByteArrayInputStream bd = new ByteArrayInputStream(bytes);
      DataInputStream din = new DataInputStream(bd);
      int vers;

      try {
        vers = din.readInt();
        // Records of any other version are ignored and the defaults are kept. A truncated record
        // stops at the first field it cannot read, leaving the earlier fields loaded.
        if (vers == 7 || vers == 6) {
          for (int i = 0; i < names.length; i++) {
            names[i] = din.readUTF();
          }
          for (int i = 0; i < counts.length; i++) {
            counts[i] = din.readInt();
          }
          for (int i = 0; i < counts.length; i++) {
            slotColors[i] = din.readInt();
          }

          // The total is recomputed rather than stored; isSignalDue depends on it.
          total = getTotal();

          description = din.readUTF();

          handyId = din.readInt();
          code = din.readInt();

          language = din.readUTF();
          signal = din.readInt();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /** Saves the data to the current record. */
  public final void save() {
    RecordStorage s = new RecordStorage();
    s.openOrCreate(fileName);

    ByteArrayOutputStream bd = new ByteArrayOutputStream(1000);
    DataOutputStream dout = new DataOutputStream(bd);

    try {
      // Format version
      dout.writeInt(7);
      for (int i = 0; i < names.length; i++) {
        dout.writeUTF(names[i]);
      }
      for (int i = 0; i < counts.length; i++) {
        dout.writeInt(counts[i]);
      }
      for (int i = 0; i < counts.length; i++) {
        dout.writeInt(slotColors[i]);
      }
      dout.writeUTF(description);
      dout.writeInt(handyId);
      dout.writeInt(code);
      dout.writeUTF(getLanguage());
      dout.writeInt(signal);
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Even if serialization failed, the partial bytes are still written.
    s.writeRecord(bd.toByteArray());
    s.close();
  }

  // =============== Utilities ===============

  /**
   * Computes the sum of all counter values.
   * @return The total number of count events for all items.
   */
  public final int getTotal() {
    int sum = 0;
    for (int i = 0; i < counts.length; i++) {
      sum += counts[i];
    }
    return sum;
  }

  /** The background color for the corresponding screen part */
  public final int getColor(int slot) {
    int colorIndex = slotColors[slot];
    if (colorIndex >= 0) {
      return palette[colorIndex];
    }
    return 0x888888;
  }

  public final int getColorIndex(int slot) {
    int ix = slotColors[slot];
    if (ix < 0) {
      ix = 0;
    }
    return ix;
  }

  public final void setColorIndex(int ix, int slot) {
    slotColors[slot] = ix;
  }

  public final void switchFile(String newFilename) {
    if (newFilename.length() == 0) {
      return;
    }
    // The current data is not saved under the old name before switching; the new file starts empty
    // and is written at once.
    fileName = newFilename + ".cnt";
    reset();
    resetSlots();
    save();
  }

  public final int getHandyId() {
    if (handyId == 0) {
      handyId = randomHandyId();
      code = randomCode();
    }
    return handyId;
  }

  public final Hashtable buildUploadParams() {
    Hashtable p = new Hashtable(61);

    p.put("handyid", Integer.toString(handyId));
    p.put("code", Integer.toString(code));
    p.put("count_name", description);
    p.put("v", "0");

    for (int i = 0; i < 10; i++) {
      // Slots are numbered 1..9 and then 0 on upload; for example, slot index 9 is sent as n0.
      int index = (i + 1) % 10;
      p.put("n" + index, names[i]);
      p.put("s" + index, Integer.toString(slotColors[i]));
      p.put("c" + index, Integer.toString(counts[i]));
    }

    String lang = getLanguage(); 
    if (lang != null) {
      p.put("lang", lang);
    }
    if (version != null) {
      p.put("ver", version);
    }

    return p;
  }

  /**
   * If not set, returns the system locale. If this fails to, the English as a last resort.
   */
  public final String getLanguage() {
    if (language == null) {
      language = System.getProperty("microedition.locale");
    }
    if (language == null) {
      language = "en";
    }
    return language;
  }

  public final boolean isSignalDue() {
    if (signal <= 0) {
      return false;
    }
    // Example: with signal 100, the signal is due at totals 100, 200 and so on, but also at total
    // 0 after an undo.
    return (total % signal) == 0;
  }
}
