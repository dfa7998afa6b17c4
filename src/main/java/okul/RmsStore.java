package okul;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Thin wrapper over one named RMS record store that stores strings as bytes in the platform
 * default encoding. open must be called before any other method, since they all use recordStore
 * directly. close sets the field back to null.
 */
public class RmsStore {

	private RecordStore recordStore = null;
	public String storeName = "";

	public RmsStore(String name) {
		storeName = name;
	}

	public void open() throws RecordStoreException {
		// Passing true creates the store when it does not exist yet.
		recordStore = RecordStore.openRecordStore(storeName, true);
	}

	public void close() throws RecordStoreException {
		if (recordStore != null) {
			recordStore.closeRecordStore();
			recordStore = null;
		}

	}

	public boolean isEmpty() throws RecordStoreException {
		if (recordStore.getNumRecords() == 0) {
			return true;
		}

		return false;
	}

	public int addRecord(String data) throws RecordStoreException {
		if ((data == null) || (data.length() == 0))
			return recordStore.addRecord(null, 0, 0);

		byte[] bytes = data.getBytes();
		return recordStore.addRecord(bytes, 0, bytes.length);
	}

	/**
	 * id is an RMS record id; record ids start at 1.
	 */
	public String getRecord(int id) throws RecordStoreException {

		String result = null;
		byte[] data = recordStore.getRecord(id);

		if ((data == null) || (data.length == 0))
			result = "";
		else {
			result = new String(data);
		}

		return result;
	}

	public void setRecord(int id, String data) throws RecordStoreException {
		byte[] bytes = data.getBytes();
		recordStore.setRecord(id, bytes, 0, bytes.length);

	}

}
