package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This saves a single byte array to the record store with a name. If the record store does not exist,
 * it is created.
 */
public final class RecordStorage {
  /**
   * Each store holds one record, and it is always read back as id 1.
   */
  private RecordStore store;
  private boolean open;
  private int recordId;

  /** Opens an existing record store */
  private void openForRead(String filename) {
    try {
      store = RecordStore.openRecordStore(filename, false);
      open = true;
    } catch (RecordStoreNotFoundException e) {
    } catch (RecordStoreException e) {
    }
  }

  /** Create a record store */
  public final void openOrCreate(String filename) {
    try {
      store = RecordStore.openRecordStore(filename, true);
      open = true;
    } catch (RecordStoreNotFoundException e) {
      e.printStackTrace();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
  }

  /** Writes a byte array */
  public final void writeRecord(byte[] bytes) {
    if (!open) {
      return;
    }
    try {
      if (store.getNumRecords() == 0) {
        store.addRecord(bytes, 0, bytes.length);
      }
      else {
        // recordId is never set from addRecord, so an update always overwrites record 1.
        if (recordId == 0) {
          recordId = 1;
        }
        store.setRecord(recordId, bytes, 0, bytes.length);
      }
    } catch (InvalidRecordIDException e) {
      e.printStackTrace();
    } catch (RecordStoreNotOpenException e) {
      e.printStackTrace();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
  }

  /** Closes the record store */
  public final void close() {
    try {
      if (store != null) {
        store.closeRecordStore();
        store = null;
      }
      open = false;
    } catch (RecordStoreNotOpenException ex) {
    } catch (RecordStoreException ex) {
    }
  }

  /** Reads a byte array */
  public final byte[] readBytes(String fileName) {
    byte[] bytes = null;
    // A missing store leaves open false and makes this return null without printing anything.
    openForRead(fileName);
    if (open) {
      try {
        bytes = store.getRecord(1);
      } catch (RecordStoreException e) {
        e.printStackTrace();
      }
    }
    close();
    return bytes;
  }


}
