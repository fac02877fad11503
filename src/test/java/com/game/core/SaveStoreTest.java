/*
 * Checks SaveStore round trips on the emulator's in-memory record stores. Values written in one
 * session read back in the same order and types, and reading past them throws IOException. A
 * rewrite replaces the earlier record, and clearStore removes the store. Stores are opened with 6
 * to write and 1 to read, and opening a missing store for reading returns false.
 */
package com.game.core;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.game.test.Emulator;

public class SaveStoreTest {

	@BeforeClass
	public static void boot() throws Exception {
		Emulator.start();
	}

	@Test
	public void writtenValuesReadBackInOrderThenEof() throws IOException {
		SaveStore.clearStore("test");
		SaveStore out = new SaveStore();
		assertTrue(out.openStore("test", 6));
		out.writeBoolean(true);
		out.writeInt(-7);
		out.writeLong(1L << 40);
		out.writeShort((short) 300);
		// A non-ASCII string checks that writeUTF and readUTF agree on the encoding.
		out.writeUTF("名字");
		out.close();

		SaveStore in = new SaveStore();
		assertTrue(in.openStore("test", 1));
		assertTrue(in.readBoolean());
		assertEquals(-7, in.readInt());
		assertEquals(1L << 40, in.readLong());
		assertEquals(300, in.readShort());
		assertEquals("名字", in.readUTF());
		try {
			in.readInt();
			fail("read past the end");
		} catch (IOException expected) {
		}
		in.close();
	}

	@Test
	public void rewriteReplacesTheRecordAndClearRemovesTheStore() throws IOException {
		SaveStore s = new SaveStore();
		s.openStore("again", 6);
		s.writeInt(1);
		s.close();
		s.openStore("again", 6);
		s.writeInt(2);
		s.close();
		assertTrue(s.openStore("again", 1));
		assertEquals(2, s.readInt());
		s.close();

		SaveStore.clearStore("again");
		assertFalse(s.openStore("again", 1));
	}
}
