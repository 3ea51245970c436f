/*
 * The store is found by name and created if it is missing. Every call scans the whole store with
 * find(), reading the UTF key at the front of each record, so its cost grows with the number of
 * records. The methods are synchronized, which keeps a lookup and the write that follows it
 * together on one instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS cache: one record per key, the key as writeUTF followed by the bytes.
 */
public final class RecordCache {
	private RecordStore store;

	public RecordCache(String name) throws RecordStoreException {
		store = RecordStore.openRecordStore(name, true);
	}

	/** Record id of key, or -1. */
	private synchronized int find(String key) throws Exception {
		RecordEnumeration re = store.enumerateRecords(null, null, false);
		while (re.hasNextElement()) {
			int id = re.nextRecordId();
			// When two records share a key, the first one in enumeration order wins.
			if (new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF().equals(key)) {
				return id;
			}
		}
		return -1;
	}

	public synchronized byte[] get(String key) throws Exception {
		int id = find(key);
		if (id < 0) {
			return null;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
		in.readUTF();
		// On a ByteArrayInputStream, available() gives what is left after the key. Data stored as
		// an empty array comes back as a zero-length array, not null.
		byte[] data = new byte[in.available()];
		in.readFully(data);
		return data;
	}

	public synchronized void put(byte[] data, String key) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bout);
		out.writeUTF(key);
		out.write(data);
		byte[] rec = bout.toByteArray();
		int id = find(key);
		// An existing key is overwritten in place, so repeated puts keep a single record per key.
		if (id < 0) {
			store.addRecord(rec, 0, rec.length);
		} else {
			store.setRecord(id, rec, 0, rec.length);
		}
	}

	public synchronized boolean contains(String key) throws Exception {
		return find(key) >= 0;
	}

	public synchronized void removeByKey(String key) throws Exception {
		int id = find(key);
		if (id >= 0) {
			store.deleteRecord(id);
		}
	}
}
