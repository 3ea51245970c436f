package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps photo metadata in an RMS record store and the image bytes as <path>.jpg under the
 * platform's photos directory. All public operations serialize on lock.
 */
public final class PhotoStore {

    /**
     * Photos directory on the file system.
     */
    private String photosDir = System.getProperty("fileconn.dir.photos");
    private Object lock = new Object();
    /**
     * RMS record store name.
     */
    private String storeName;
    /**
     * RMS record store.
     */
    private RecordStore recordStore;

    /**
     * Creates a data store using the given store name.
     *
     * @param storeName record store name
     */
    public PhotoStore(String storeName) {
        synchronized (lock) {
            try {
                this.storeName = storeName;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the record store, if it is not yet opened.
     */
    private void openStore() {
        // A null or empty store name leaves recordStore null. Callers then fail on dereference and
        // fall into their catch blocks.
        if (storeName == null || storeName.length() <= 0) {
            return;
        }
        if (recordStore == null) {
            try {
                recordStore = RecordStore.openRecordStore(storeName, true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the record store, if it is not yet closed.
     */
    private void closeStore() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
                recordStore = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the record from the store.
     *
     * @param recordId id of the record to delete
     */
    public final void deleteRecord(int recordId) {
        synchronized (lock) {
            try {
                this.openStore();
                // A Record's type holds its RMS record id. The store is opened and closed around
                // each call.
                this.recordStore.deleteRecord(recordId);
                this.closeStore();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries to load a photo. Photo metadata is stored in an RMS
     * record, photo data on the file system.
     * 
     * @return photo object
     */
    public final Record loadPhoto() {
        synchronized (lock) {
            try {
                this.openStore();
                // Only the first enumerated record is loaded. With no records, null is returned
                // and the store is left open.
                RecordEnumeration re = this.recordStore.enumerateRecords(null, null, true);
                if (!re.hasNextElement()) {
                    return null;
                }
                int recordId = re.nextRecordId();
                byte[] recordBytes = this.recordStore.getRecord(recordId);
                DataInputStream di = new DataInputStream(new ByteArrayInputStream(recordBytes));
                // The field order must match savePhoto exactly: path, name, lastError,
                // description, size, timestamp, modified.
                String path = di.readUTF();
                Record record = new Record(path);
                record.recordId = recordId;
                record.name = di.readUTF();
                record.lastError = di.readUTF();
                record.description = di.readUTF();
                record.size = di.readLong();
                record.timestamp = di.readLong();
                record.modified = di.readBoolean();
                di.close();
                // read data
                String filename = path + ".jpg";
                FileConnection f =
                        (FileConnection) Connector.open(
                        photosDir + filename,
                        Connector.READ);
                if (!f.exists()) {
                    // file does not exist, delete the record
                    f.close();
                    // deleteRecord takes lock again. Java monitors are reentrant, so this nested
                    // call does not deadlock. Note that deleteRecord also closes the store.
                    this.deleteRecord(recordId);
                    return null;
                }
                DataInputStream dis = f.openDataInputStream();
                byte[] data = new byte[(int) f.fileSize()];
                // The buffer is sized from fileSize(), so files over 2 GB would overflow the int
                // cast.
                dis.readFully(data);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(data, 0, data.length);
                record.data = baos.toByteArray();
                dis.close();
                f.close();
                this.closeStore();
                return record;
            } catch (Throwable e) {
                e.printStackTrace();
                this.closeStore();
                return null;
            }
        }
    }

    /**
     * Saves the specified photo to the store.
     * 
     * @param record photo object
     * @return result of the write operation
     */
    public final boolean savePhoto(Record record) {
        synchronized (lock) {
            try {
                this.openStore();
                // write the data to a file
                String filename = record.path + ".jpg";
                if (!this.writeFile(filename, record.data)) {
                    throw new IOException("photo file not written");
                }
                // write the record's meta-data to the RMS
                // record
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeUTF(record.path);
                dos.writeUTF(record.name);
                // A null lastError is stored as an empty string, so on load it comes back as ""
                // and not null.
                if (record.lastError != null) {
                    dos.writeUTF(record.lastError);
                } else {
                    dos.writeUTF("");
                }
                dos.writeUTF(record.description);
                dos.writeLong(record.size);
                dos.writeLong(record.timestamp);
                dos.writeBoolean(record.modified);
                dos.flush();
                baos.flush();
                // Every save appends a new record and never updates an old one. Identical photos
                // therefore produce duplicate records.
                this.recordStore.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
                dos.close();
                baos.close();
                this.closeStore();
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                this.closeStore();
                return false;
            }
        }
    }

    /**
     * Writes the specified data to the specified file.
     *
     * @param fileName file name
     * @param data     data to write
     * @return false if the file could not be written (the failure is printed)
     */
    public final boolean writeFile(String fileName, byte[] data) {
        synchronized (lock) {
            try {
                FileConnection f =
                        (FileConnection) Connector.open(
                        photosDir + fileName);
                if (!f.exists()) {
                    f.create();
                } else {
                    f.truncate(0);
                }
                OutputStream fos = f.openOutputStream();
                fos.write(data);
                fos.flush();
                f.close();
                fos.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
