/*
 * Keeps string key/value pairs in a MIDP RecordStore, one record per pair, each holding the key
 * and then the value as writeUTF strings. getString and putString both walk every record through
 * an unfiltered enumeration and compare the stored key. putString overwrites the first matching
 * record or appends a new one. Booleans are stored as the strings "true" and "false". The
 * constructor opens the store and close releases it; the other instance calls expect it open.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.NoSuchElementException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class PrefStore {
    // Underlying record store
    private RecordStore store;

    // Lock for synchronization
    private Object lock;

    // Constructor initializes lock and opens the store
    public PrefStore(String name) {
        lock = new Object();
        synchronized (lock) {
            // open does nothing once a store is held, so only the first name opened is used.
            open(name);
        }
    }

    // Open the record store if not already open
    public final synchronized void open(String name) {
        try {
            if (name != null && name.length() > 0 && store == null) {
                // The second argument creates the store when it doesn't exist.
                store = RecordStore.openRecordStore(name, true);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // On failure the store stays null: getString then throws NoSuchElementException, and
            // putString prints the error and stores nothing.
            store = null;
        }
    }

    // Delete the record store
    public static void delete(String name) {
        try {
            // Static, so a store can be deleted by name without an instance; failures are printed
            // rather than thrown.
            RecordStore.deleteRecordStore(name);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Retrieve a boolean value for a key
    public final boolean getBoolean(String key) throws NoSuchElementException {
        String value;
        // Only the exact string "true" reads as true, so a stored "yes" gives false; a missing key
        // raises NoSuchElementException from getString.
        if ((value = getString(key)) != null && value.equals("true")) {
            return true;
        }
        return false;
    }

    // Retrieve a string value for a key
    public final String getString(String key) throws NoSuchElementException {
        synchronized (lock) {
            try {
                // Iterate over all records to find the key
                RecordEnumeration re = store.enumerateRecords(null, null, false);
                while (re != null && re.hasNextElement()) {
                    try {
                        int recordId = re.nextRecordId();
                        byte[] data = store.getRecord(recordId);

                        ByteArrayInputStream bin = new ByteArrayInputStream(data);
                        DataInputStream din = new DataInputStream(bin);

                        String storedKey = din.readUTF();
                        if (storedKey.equals(key)) {
                            return din.readUTF(); // value
                        }
                    } catch (InvalidRecordIDException irie) {
                        // nextRecordId throws this once no records are left, which ends the scan.
                        break; // no more records
                    } catch (Throwable t) {
                        // An unreadable record is printed and skipped.
                        t.printStackTrace();
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Key not found
            throw new NoSuchElementException();
        }
    }

    // Store a boolean value
    public final void putBoolean(String key, boolean value) {
        if (value) {
            putString(key, "true");
        } else {
            putString(key, "false");
        }
    }

    // Store a string value
    public final void putString(String key, String value) {
        synchronized (lock) {
            try {
                RecordEnumeration re = store.enumerateRecords(null, null, false);
                byte[] data;
                if (re != null) {
                    while (re != null) {
                        try {
                            int recordId = re.nextRecordId();
                            byte[] recordData = store.getRecord(recordId);

                            ByteArrayInputStream bin = new ByteArrayInputStream(recordData);
                            DataInputStream din = new DataInputStream(bin);

                            String storedKey = din.readUTF();
                            if (storedKey.equals(key)) {
                                // Update existing record
                                data = encodePair(key, value);
                                store.setRecord(recordId, data, 0, data.length);
                                return;
                            }
                        } catch (InvalidRecordIDException irie) {
                            // At the end of the enumeration the loop breaks and falls through to
                            // adding a new record.
                            break; // no more records
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
                // Add new record if key not found
                data = encodePair(key, value);
                // Reached only when no record holds the key, so each key gets at most one record
                // from this method.
                store.addRecord(data, 0, data.length);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    // Encode a key-value pair into a byte array
    private static byte[] encodePair(String key, String value) {
        // writeUTF puts a 2-byte length before each string, so key "k" and value "v" encode to 6
        // bytes.
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            dout.writeUTF(key);
            dout.writeUTF(value);
            dout.flush();
            bout.flush();
            return bout.toByteArray();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Returns null on failure.
        return null;
    }

    // Close the record store
    public final void close() {
        synchronized (lock) {
            try {
                store.closeRecordStore();
                // Cleared only after a successful close, so a later open can reopen the store.
                store = null;
            } catch (RecordStoreNotOpenException rso) {
                rso.printStackTrace();
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
