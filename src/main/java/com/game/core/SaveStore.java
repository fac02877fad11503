package com.game.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * One RMS record store read or written as a single sequential stream. The stream is the store's
 * only record; close() commits what was written.
 */
public class SaveStore {

	private RecordStore store;
	private DataInputStream in;
	private ByteArrayOutputStream bytes;
	private DataOutputStream out;

	public SaveStore() {
	}

	public static void clearStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			// absent already
		}
	}

	/**
	 * mode 1 reads (false when the store or its record is absent); mode 6 creates the store if
	 * needed and writes.
	 */
	public boolean openStore(String name, int mode) {
		try {
			store = RecordStore.openRecordStore(name, (mode & 4) != 0);
			if ((mode & 2) != 0) {
				bytes = new ByteArrayOutputStream();
				out = new DataOutputStream(bytes);
			} else {
				in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			}
			return true;
		} catch (Exception e) {
			close();
			return false;
		}
	}

	public void close() {
		try {
			if (out != null) {
				byte[] data = bytes.toByteArray();
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
		store = null;
		in = null;
		out = null;
		bytes = null;
	}

	public void writeBoolean(boolean v) throws IOException {
		out.writeBoolean(v);
	}

	public void writeInt(int v) throws IOException {
		out.writeInt(v);
	}

	public void writeLong(long v) throws IOException {
		out.writeLong(v);
	}

	public void writeShort(short v) throws IOException {
		out.writeShort(v);
	}

	public void writeUTF(String v) throws IOException {
		out.writeUTF(v);
	}

	public boolean readBoolean() throws IOException {
		return in.readBoolean();
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public long readLong() throws IOException {
		return in.readLong();
	}

	public short readShort() throws IOException {
		return in.readShort();
	}

	public String readUTF() throws IOException {
		return in.readUTF();
	}
}
