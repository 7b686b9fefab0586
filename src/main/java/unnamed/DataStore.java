package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * One record store. It opens itself on first use and again after commit, which closes it, so the
 * same object can be written after every commit. Failures are printed and give 0 or null.
 */
public final class DataStore {

	private final String name;

	private RecordStore store;

	public DataStore(String name) {
		this.name = name;
	}

	private RecordStore open() throws Exception {
		if (store == null) {
			store = RecordStore.openRecordStore(name, true);
		}
		return store;
	}

	public final synchronized int recordCount() {
		try {
			return open().getNumRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * An empty record reads as null.
	 */
	public final synchronized byte[] readRecord(int id) {
		try {
			return open().getRecord(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces record id.
	 */
	public final synchronized void write(int id, byte[] b, int off, int len) {
		try {
			open().setRecord(id, b, off, len);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a record and returns its id.
	 */
	public final synchronized int write(byte[] b, int off, int len) {
		try {
			return open().addRecord(b, off, len);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public final synchronized void commit() {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		store = null;
	}
}
